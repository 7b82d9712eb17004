package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.sandbox.base.mirror.ServiceManager;
import com.garsadex.sdk.sandbox.base.mirror.clip.ClipboardManager;
import com.garsadex.sdk.sandbox.base.mirror.clip.IClipboard;

public class DefaultClipBoardStub extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_a {

    /**
     * When Garsadex_h() is false the service comes from ClipboardManager's static getService.
     * Otherwise the clipboard binder is looked up in ServiceManager and wrapped through
     * IClipboard.Stub.asInterface.
     */
    public static IInterface fetchClipboardService() {
        if (!com.garsadex.sdk.sandbox.common.utils.Garsadex_b.Garsadex_h()) {
            return ClipboardManager.ClipboardManagerDefault.getService.call();
        }
        IBinder binder = ServiceManager.getService.call(Context.CLIPBOARD_SERVICE);
        return IClipboard.Stub.asInterface.call(binder);
    }

    private DefaultClipBoardStub() {
        super(fetchClipboardService());
    }

    public static DefaultClipBoardStub create() {
        return new DefaultClipBoardStub();
    }

    @Override
    public void Garsadex_a() {
        if (com.garsadex.sdk.sandbox.common.utils.Garsadex_b.Garsadex_h()) {
            Context context = GarsadexCore.getContext();
            if (context == null) {
                com.garsadex.sdk.sandbox.Garsadex_c.Garsadex_b.Garsadex_b("DefaultClipBoardStub", "default clip hook for ClipboardManager get before failed", "context is null");
            } else {
                // This branch patches mService on the ClipboardManager instance taken from the
                // current context, whereas the other branch sets the static sService.
                android.content.ClipboardManager manager = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipboardManager.ClipboardManagerDefault.mService.set(manager, (IInterface) Garsadex_e());
            }
            // Runs even when the context is null, so only the instance-level patch is skipped in
            // that case.
            Garsadex_c(Context.CLIPBOARD_SERVICE);
            com.garsadex.sdk.sandbox.Garsadex_c.Garsadex_b.Garsadex_c("DefaultClipBoardStub", "default clip replace above 8.0");
        } else {
            ClipboardManager.ClipboardManagerDefault.sService.set((IInterface) Garsadex_e());
            com.garsadex.sdk.sandbox.Garsadex_c.Garsadex_b.Garsadex_c("DefaultClipBoardStub", "default clip replace below 8.0");
        }
    }

    @Override
    public boolean Garsadex_b() {
        if (com.garsadex.sdk.sandbox.common.utils.Garsadex_b.Garsadex_h()) {
            IBinder binder = ServiceManager.getService.call(Context.CLIPBOARD_SERVICE);
            // The stub counts as installed only when ServiceManager returns the same binder object
            // as Garsadex_g(). A null Garsadex_g() always yields false.
            if (Garsadex_g() == null || binder != Garsadex_g()) {
                return false;
            }
        } else if (ClipboardManager.ClipboardManagerDefault.getService.call() != Garsadex_e()) {
            return false;
        }
        return true;
    }
}
