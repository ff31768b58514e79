// Stand-in for the host's class com.peltalor.generalgui.ui.settings.GUITradingSettings (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.prefs.Preferences;

/** Trading settings: confirmation dialogs, mouse placement, order timeouts, sounds. Stored in java.util.prefs. */
public class GUITradingSettings extends AbstractSettingsGroup {

    public static final int DEFAULT_ORDER_CANCELLATION_TIMEOUT = 10;
    public static final int DEFAULT_ORDER_CANCEL_PENDING_TIMEOUT = 10;
    public static final int DEFAULT_ORDER_QUEUED_TIMEOUT = 10;
    public static final int DEFAULT_ORDER_SENT_TIMEOUT = 10;

    GUITradingSettings(Preferences node) {
        super(node, GUISettings.TRADING);
    }

    // ---- confirmation dialogs (by dialog id)
    public boolean isDialogToBeShown(int dialog) {
        return getBoolean("dialogShown." + dialog, isDefaultDialogToBeShown(dialog));
    }

    public boolean isDefaultDialogToBeShown(int dialog) {
        return true;
    }

    public void setDialogToBeShown(int dialog, boolean shown) {
        putBoolean("dialogShown." + dialog, shown, isDefaultDialogToBeShown(dialog));
    }

    /** Where the mouse is moved when the dialog opens (index into the host's placement choices). */
    public int getDialogMouseLocation(int dialog) {
        return getInt("dialogMouse." + dialog, getDefaultDialogMouseLocation(dialog));
    }

    public int getDefaultDialogMouseLocation(int dialog) {
        return 0;
    }

    public void setDialogMouseLocation(int dialog, int location) {
        putInt("dialogMouse." + dialog, location, getDefaultDialogMouseLocation(dialog));
    }

    public boolean isActionOnPress() {
        return getBoolean("actionOnPress", isDefaultActionOnPress());
    }

    public boolean isDefaultActionOnPress() {
        return false;
    }

    public void setActionOnPress(boolean b) {
        putBoolean("actionOnPress", b, isDefaultActionOnPress());
    }

    // ---- tickets
    public boolean getSharedTicket() {
        return getBoolean("sharedTicket", false);
    }

    public void setSharedTicket(boolean b) {
        putBoolean("sharedTicket", b, false);
    }

    public boolean getRemoteInactive() {
        return getBoolean("remoteInactive", false);
    }

    public void setRemoteInactive(boolean b) {
        putBoolean("remoteInactive", b, false);
    }

    // ---- order timeouts (seconds)
    public boolean isOrderCancellationSelected() {
        return getBoolean("orderCancellationSelected", getDefaultOrderCancellationSelected());
    }

    public boolean getDefaultOrderCancellationSelected() {
        return false;
    }

    public void setOrderCancellationSelected(boolean b) {
        putBoolean("orderCancellationSelected", b, getDefaultOrderCancellationSelected());
    }

    public int getOrderCancellationTimeout() {
        return getInt("orderCancellationTimeout", DEFAULT_ORDER_CANCELLATION_TIMEOUT);
    }

    public int getDefaultOrderCancellationTimeout() {
        return DEFAULT_ORDER_CANCELLATION_TIMEOUT;
    }

    public void setOrderCancellationTimeout(Integer seconds) {
        putInt("orderCancellationTimeout", seconds == null ? DEFAULT_ORDER_CANCELLATION_TIMEOUT : seconds.intValue(),
                DEFAULT_ORDER_CANCELLATION_TIMEOUT);
    }

    public int getOrderCancelPendingTimeout() {
        return getInt("orderCancelPendingTimeout", DEFAULT_ORDER_CANCEL_PENDING_TIMEOUT);
    }

    public int getDefaultOrderCancelPendingTimeout() {
        return DEFAULT_ORDER_CANCEL_PENDING_TIMEOUT;
    }

    public void setOrderCancelPendingTimeout(Integer seconds) {
        putInt("orderCancelPendingTimeout", seconds == null ? DEFAULT_ORDER_CANCEL_PENDING_TIMEOUT : seconds.intValue(),
                DEFAULT_ORDER_CANCEL_PENDING_TIMEOUT);
    }

    public int getOrderQueuedTimeout() {
        return getInt("orderQueuedTimeout", DEFAULT_ORDER_QUEUED_TIMEOUT);
    }

    public int getDefaultOrderQueuedTimeout() {
        return DEFAULT_ORDER_QUEUED_TIMEOUT;
    }

    public void setOrderQueuedTimeout(Integer seconds) {
        putInt("orderQueuedTimeout", seconds == null ? DEFAULT_ORDER_QUEUED_TIMEOUT : seconds.intValue(),
                DEFAULT_ORDER_QUEUED_TIMEOUT);
    }

    public int getOrderSentTimeout() {
        return getInt("orderSentTimeout", DEFAULT_ORDER_SENT_TIMEOUT);
    }

    public int getDefaultOrderSentTimeout() {
        return DEFAULT_ORDER_SENT_TIMEOUT;
    }

    public void setOrderSentTimeout(Integer seconds) {
        putInt("orderSentTimeout", seconds == null ? DEFAULT_ORDER_SENT_TIMEOUT : seconds.intValue(),
                DEFAULT_ORDER_SENT_TIMEOUT);
    }

    // ---- sounds (by sound index)
    /** The stored sound file; the default (a class path resource, or null when none is shipped) otherwise. */
    public URL getSoundFile(int index) {
        String s = node.get("soundFile." + index, null);
        if (s != null) {
            try {
                return new URL(s);
            } catch (MalformedURLException e) {
                // fall back to the default
            }
        }
        return getDefaultSoundFile(index);
    }

    /** The sound shipped for the index: resource /sounds/sound{index}.wav, or null when it is not on the class path. */
    public URL getDefaultSoundFile(int index) {
        return GUITradingSettings.class.getResource("/sounds/sound" + index + ".wav");
    }

    public void setSoundFile(int index, URL url) {
        URL old = getSoundFile(index);
        if (url == null) {
            node.remove("soundFile." + index);
        } else {
            node.put("soundFile." + index, url.toExternalForm());
        }
        changed("soundFile." + index, old == null ? null : old.toExternalForm(), url == null ? null : url.toExternalForm());
    }

    public boolean isSoundEnabled(int index) {
        return getBoolean("soundEnabled." + index, isDefaultSoundEnabled(index));
    }

    public boolean isDefaultSoundEnabled(int index) {
        return false;
    }

    public void setSoundEnabled(int index, boolean enabled) {
        putBoolean("soundEnabled." + index, enabled, isDefaultSoundEnabled(index));
    }
}
