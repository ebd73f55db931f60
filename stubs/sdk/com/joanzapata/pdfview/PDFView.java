/*
 * Stand-in for android-pdfview's PDFView (com.joanzapata.pdfview), a native PDF renderer that is
 * not served. It is not the library's code: a plain View that renders nothing and remembers which
 * asset it was asked to show.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a PDF document. Documents are picked with {@link #fromAsset(String)} and opened by the
 * returned Configurator's {@link Configurator#load()}.
 */
public class PDFView extends View {
    private String assetName;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Picks a document from the app's assets.
     */
    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    /**
     * Stand-in only, for tests: the asset last loaded, or null.
     */
    public String getAssetName() {
        return assetName;
    }

    /**
     * Settings for one document, applied by {@link #load()}.
     */
    public class Configurator {
        private final String assetName;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        /**
         * Opens the document.
         *
         * @throws IllegalArgumentException if the asset does not exist
         */
        public void load() {
            try {
                InputStream in = getContext().getAssets().open(assetName);
                in.close();
            } catch (IOException e) {
                throw new IllegalArgumentException(assetName + " does not exist.", e);
            }
            PDFView.this.assetName = assetName;
            invalidate();
        }
    }
}
