package com.example.myadpflib;

public final class R {
  private R() {}
}
