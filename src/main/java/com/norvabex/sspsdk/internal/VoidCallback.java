package com.norvabex.sspsdk.internal;

public interface VoidCallback {
   void onCallback();
}
