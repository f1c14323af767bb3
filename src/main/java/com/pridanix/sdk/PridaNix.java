/*
 * Process-wide registry for the game's callback objects. The game stores one notifier per event
 * with the setters, and SDK code such as Sdk and User fetches them through the getters when init,
 * pay or logout results arrive. Each slot holds only the last object set. A getter returns null
 * until its setter has run, so calling a method on the result before then throws
 * NullPointerException.
 */
package com.pridanix.sdk;

import com.pridanix.callback.ExitNotifier;
import com.pridanix.callback.InitNotifier;
import com.pridanix.callback.LoginNotifier;
import com.pridanix.callback.LogoutNotifier;
import com.pridanix.callback.PayNotifier;
import com.pridanix.callback.SwitchAccountNotifier;

public class PridaNix {

    public static volatile PridaNix instance;

    /**
     * Monitor for the double-checked creation in getInstance; instance is volatile so a thread
     * that skips the lock still sees a fully built object.
     */
    private static byte[] lock = new byte[0];

    private ExitNotifier exitNotifier;

    private InitNotifier initNotifier;

    private LoginNotifier loginNotifier;

    private LogoutNotifier logoutNotifier;

    private PayNotifier payNotifier;

    private SwitchAccountNotifier switchAccountNotifier;

    public static PridaNix getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PridaNix();
                }
            }
        }
        return instance;
    }

    public ExitNotifier getExitNotifier() {
        return exitNotifier;
    }

    public LoginNotifier getLoginNotifier() {
        return loginNotifier;
    }

    public LogoutNotifier getLogoutNotifier() {
        return logoutNotifier;
    }

    public PayNotifier getPayNotifier() {
        return payNotifier;
    }

    public SwitchAccountNotifier getSwitchAccountNotifier() {
        return switchAccountNotifier;
    }

    /**
     * Returns the notifier that Sdk.init and the init request report to, so the game must set it
     * before calling Sdk.init.
     */
    public InitNotifier getmInitNotifier() {
        return initNotifier;
    }

    public void setExitNotifier(ExitNotifier exitNotifier) {
        this.exitNotifier = exitNotifier;
    }

    public void setInitNotifier(InitNotifier initNotifier) {
        this.initNotifier = initNotifier;
    }

    public void setLoginNotifier(LoginNotifier loginNotifier) {
        this.loginNotifier = loginNotifier;
    }

    public void setLogoutNotifier(LogoutNotifier logoutNotifier) {
        this.logoutNotifier = logoutNotifier;
    }

    public void setPayNotifier(PayNotifier payNotifier) {
        this.payNotifier = payNotifier;
    }

    public void setSwitchAccountNotifier(SwitchAccountNotifier switchAccountNotifier) {
        this.switchAccountNotifier = switchAccountNotifier;
    }

}
