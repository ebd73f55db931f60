package com.alipay.sdk.app;

/** Test code only: sets the billing stand-in to answer paid (true) or unpaid (false). */
public final class PayTaskForTests { public static void setPaid(boolean paid) { PayTask.setPaidForTests(paid); } }
