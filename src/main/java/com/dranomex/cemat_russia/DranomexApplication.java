package com.dranomex.cemat_russia;

import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.B_2;
import androidx.lifecycle.e_2;
import androidx.lifecycle.f_2;
import androidx.lifecycle.o_2;
import androidx.lifecycle.p_2;

import h5.d_2;

import app.format.ChatManager;
import app.format.StatManager;

import y1.Logger;

public class DranomexApplication extends Application implements o_2 {
    @Override
    public void onCreate() {
        super.onCreate();
        d_2.a(this);
        // Callback a is the resume side and k is the pause side. The remaining callbacks forward
        // to e_2.
        B_2.m().j0().a(new f_2() {
            @Override
            public void a(p_2 owner) {
                Logger.log("DranomexApplication", "onResume");

                // This action string matches the filter ChatActivity registers for its command
                // receiver.
                Intent intent = new Intent("com.dranomex.cemat_russia.service.service-expodatapi-backbroadcast");
                intent.putExtra("COMMAND_NAME", "ENTER_FOREGROUND");
                // setPackage limits delivery to receivers in this application.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                e_2.d(this, owner);

                ChatManager chatManager = ChatManager.getInstance();
                // getInstance may return null, so each manager call is guarded.
                if(chatManager!=null) {
                    chatManager.reconnectIfDisconnected();
                }
                StatManager statManager = StatManager.getInstance();
                if(statManager!=null) {
                    statManager.addEvent("APP", "foreground", null, null);
                }
            }

            @Override
            public void b(p_2 owner) {
                e_2.a(this, owner);
            }

            @Override
            public void onDestroy(p_2 owner) {
                e_2.b(this, owner);
            }

            @Override
            public void onStart(p_2 owner) {
                e_2.e(this, owner);
            }

            @Override
            public void onStop(p_2 owner) {
                e_2.f(this, owner);
            }

            @Override
            public void k(p_2 owner) {

                Logger.log("DranomexApplication", "onPause");

                e_2.c(this, owner);

                // On pause the chat is disconnected. The background event is added before flush
                // runs, so this flush covers it.
                ChatManager chatManager = ChatManager.getInstance();
                if(chatManager!=null) {
                    chatManager.disconnect();
                }
                StatManager statManager = StatManager.getInstance();
                if(statManager!=null) {
                    statManager.addEvent("APP", "background", null, null);
                    statManager.flush();
                }
            }
        });
    }
}
