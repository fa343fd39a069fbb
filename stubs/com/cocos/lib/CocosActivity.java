/*
 * Stand-in for the Cocos engine's activity base (com.cocos.lib, the engine is a host and is not rebuilt).
 * It starts the engine's game thread; the game's scripts are not run here.
 */
package com.cocos.lib;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class CocosActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CocosHelper.startGameThread();
    }
}
