package com.belvirix.frwe;

/**
 * Base of the activities that host support fragments. MActivity is a support FragmentActivity, so
 * this is the same base under the name those activities use.
 */
public class MFragmentActivity extends MActivity {
}
