package com.zenvinix;

public final class R {
  private R() {}
}
