package com.wealthfront.magellan.rx;

public final class R {
  private R() {
  }

  public static final class id {
    public static final int magellan_container = 2131296480;

    private id() {
    }
  }
}
