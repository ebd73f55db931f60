/*
 * Shows one of five role cards chosen by the integer role argument, setting the picture, title and
 * introduction images for that role. Tapping the picture opens the role's introduction screen.
 * newInstance writes the role into the arguments, initMineData reads it back during onViewCreated,
 * and the picture's view tag passes it to the click listener.
 */
package com.fenbelio.cate.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvirix.frwe.MFragment;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.activity.RoleIntroActivity;

public class SelectRoleFragment extends MFragment {
    /**
     * Role number matched against 1 to 5 below, set only from the arguments.
     */
    private int role;
    public static SelectRoleFragment newInstance(int role){
        SelectRoleFragment fragment = new SelectRoleFragment();

        Bundle bd = new Bundle();
        // Stored under extra_tag so it can be read back from the arguments when the fragment is
        // recreated.
        bd.putInt("extra_tag", role);
        fragment.setArguments( bd );

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate( R.layout.fragment_select_role, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run before the switch, which reads role.
        initMineData();

        ImageView imgPic = (ImageView) view.findViewById( R.id.select_role_img );
        // The picture is sized from the screen width before any image is set.
        ImageUtils.setImageViewSize( imgPic, PhoneUtils.getScreenWidth(),10,8 );
        imgPic.setOnClickListener(onClickListener);
        ImageView imgTitle = (ImageView) view.findViewById( R.id.select_role_title );
        ImageView imgIntro = (ImageView) view.findViewById( R.id.select_role_intro );

        // A role outside 1 to 5 matches no case, so the layout's own images stay and the picture
        // gets no tag.
        switch ( role ){
            case 1:
                imgPic.setImageDrawable( getResources().getDrawable( R.drawable.foodie ));
                // The tag carries the role to the click listener.
                imgPic.setTag( 1 );
                imgTitle.setImageDrawable( getResources().getDrawable( R.drawable.foodie_title ) );
                imgIntro.setImageDrawable( getResources().getDrawable(R.drawable.foodie_intro));
                break;
            case 2:
                imgPic.setImageDrawable( getResources().getDrawable( R.drawable.buying ));
                imgPic.setTag( 2 );
                imgTitle.setImageDrawable( getResources().getDrawable( R.drawable.buying_title ));
                imgIntro.setImageDrawable( getResources().getDrawable(R.drawable.buying_intro));
                break;
            case 3:
                imgPic.setImageDrawable( getResources().getDrawable( R.drawable.cook ));
                imgPic.setTag( 3 );
                imgTitle.setImageDrawable( getResources().getDrawable( R.drawable.cook_title ));
                imgIntro.setImageDrawable( getResources().getDrawable(R.drawable.cook_intro));
                break;
            case 4:
                imgPic.setImageDrawable( getResources().getDrawable( R.drawable.popularity ));
                imgPic.setTag( 4 );
                imgTitle.setImageDrawable( getResources().getDrawable( R.drawable.popularity_title ));
                imgIntro.setImageDrawable( getResources().getDrawable( R.drawable.popularity_intro));
                break;
            case 5:
                imgPic.setImageDrawable( getResources().getDrawable( R.drawable.reporter ));
                imgPic.setTag( 5 );
                imgTitle.setImageDrawable( getResources().getDrawable( R.drawable.reporter_title ));
                imgIntro.setImageDrawable( getResources().getDrawable( R.drawable.reporter_intro));
                break;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Casts the tag set in the switch back to the role number and passes it with the
            // hosting activity.
            RoleIntroActivity.newInstance(getActivity(), ( Integer ) view.getTag());
        }
    };

    @Override
    protected void initMineData() {
        role = getArguments().getInt( "extra_tag" );
    }
}
