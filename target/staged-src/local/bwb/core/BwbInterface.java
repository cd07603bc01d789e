/*
 * Declares the operations the app can call on the native core: session answers and access
 * settings, remote-view input such as pointer, keys, scroll and text, file listing and transfers,
 * clipboard hand-off, group and account actions, and network toggles. Most calls return nothing,
 * and a few return strings, booleans, ints or lists of view types. Each method pairs with a
 * uniffi_bwb_checksum_method_bwb_* entry in IntegrityCheckingUniffiLib, and that checksum covers
 * its signature, so any change here must be matched on the native side.
 */
package local.bwb.core;

import java.util.List;

public interface BwbInterface {
    /**
     * COMPANION is the only Companion instance; Companion has no members of its own.
     */
    public static final Companion COMPANION = Companion.$$INSTANCE;

    public void accountCheck();

    public void allJobs(
        JobAction jobAction
    );

    public void answer(
        Answer answer
    );

    public void answerControl(
        String string,
        Answer answer
    );

    public void answerFiles(
        String string,
        Answer answer
    );

    public void answerGroup(
        boolean swap
    );

    public void answerView(
        String string,
        Answer answer
    );

    /**
     * Methods such as backspace_WZ4Q5Ns and cancelServe_WZ4Q5Ns keep their suffixed names, while
     * the matching checksum entries drop the suffix, as in bwb_backspace.
     */
    public void backspace_WZ4Q5Ns(
        int code
    );

    public void button(
        int code,
        boolean down
    );

    public void cancelInvite();

    public void cancelPairing();

    public void cancelServe_WZ4Q5Ns(
        int cancelToken
    );

    public void changeKey(
        KeyAlgView alg,
        KeyStoreView storeChoice
    );

    public void clipSave();

    public void clipboardChanged(
        String text
    );

    public void clipboardFiles(
        List<String> paths
    );

    public boolean clipboardImage(
        byte[] png
    );

    public void connectNow(
        String address
    );

    public void createGroup();

    public String devicesUrl();

    /**
     * The wildcard lets callers pass, for example, a List<ArrayList<String>> as selections with no
     * conversion.
     */
    public void download(
        String source,
        String dest,
        List<? extends List<String>> selections,
        String altDest
    );

    public void endFiles(
        String session
    );

    public void endSession(
        String string
    );

    public void filesClose(
        String session
    );

    public void filesOpen(
        String string
    );

    public void forget(
        String string
    );

    /**
     * width and height are Java shorts, so only values up to 32767 fit; Listener.onFrame_dzI6Awg
     * takes the same four parameters.
     */
    public void frame_dzI6Awg(
        byte[] jpeg,
        boolean isKey,
        short width,
        short height
    );

    public void fsList(
        String path,
        String name,
        List<String> ids
    );

    public void fsRoots(
        String session
    );

    public String groupCode();

    public void groupFileAside();

    public void groupInvite(
        String accountId
    );

    public void groupRevoke(
        String accountId
    );

    public void job_qim9Vi0(
        int transferId,
        JobAction jobAction
    );

    public List<ItemView> jobItems_zly0blg(
        int transferId,
        int offset,
        int limit
    );

    public void keepalive();

    public boolean keyEvent(
        int code,
        int modifiers,
        boolean down
    );

    public void leaveGroup();

    /**
     * listing, listingError, mkdir and rename all take a session, a path and a List<String>, so
     * their arguments are built the same way.
     */
    public List<EntryView> listing(
        String session,
        String path,
        List<String> requestIds
    );

    public String listingError(
        String session,
        String root,
        List<String> arguments
    );

    public void mkdir(
        String session,
        String path,
        List<String> arguments
    );

    public void nudge(
        String address
    );

    public void pasteToDownloads();

    public void pointer(
        int vertical,
        int left
    );

    public String pricingUrl();

    public void quit();

    public void release();

    public List<RootView> remoteRoots(
        String requestId
    );

    public void rename(
        String session,
        String path,
        List<String> arguments,
        String value
    );

    public void request(
        String token,
        String appId
    );

    public void resolve_OzbTU_A(
        int transferId,
        ConflictChoice choice,
        boolean applyToAll
    );

    public void scroll(
        int vertical,
        int right
    );

    public void setAccess(
        String string,
        AccessView access
    );

    public void setBackground(
        boolean background
    );

    public void setCaret(
        int start,
        int end,
        int notes
    );

    public void setControllable(
        boolean enabled
    );

    public void setDisplaySize_feOb9K0(
        int id,
        int top
    );

    public void setFileAccess(
        boolean enabled
    );

    public void setInternet(
        boolean enabled
    );

    public void setLan(
        String server
    );

    public String setMeet(
        String meet
    );

    public void setNearby(
        boolean enabled
    );

    public void setPointerSpeed(
        float factor
    );

    /**
     * CaptureActivity passes 0, 0 here when screen capture is unavailable or refused, or when its
     * service fails to start.
     */
    public void setScreen_feOb9K0(
        int width,
        int height
    );

    public void setScreenShare(
        boolean enabled
    );

    public String setSecurity(
        SecurityLevel level,
        AcceptPeers accept
    );

    public void setViewMax_feOb9K0(
        int width,
        int height
    );

    /**
     * A Java byte is signed, so quality values above 127 arrive negative; for example, 200 cast to
     * byte is -56.
     */
    public void setViewQuality_7apg3OU(
        byte quality
    );

    public void signIn();

    public void signInGoogle(
        String token
    );

    public void signOut();

    public String startPairing();

    public void stopShare(
        String session
    );

    public void stopView();

    public void takeBack(
        String peer
    );

    public void takeControl(
        String intent
    );

    /**
     * text_OGnWXxg is the only method returning int; keyEvent and clipboardImage are the only ones
     * returning boolean.
     */
    public int text_OGnWXxg(
        String value
    );

    public void upload(
        String source,
        List<String> paths,
        String dest,
        List<String> id
    );

    public void view(
        String string
    );

    public void viewButton(
        int code,
        boolean down
    );

    public void viewCursorGone();

    /**
     * index is likewise a signed byte, so its range is -128 to 127.
     */
    public void viewDisplay_7apg3OU(
        byte index
    );

    public void viewFocus(
        boolean focused
    );

    public void viewIdr();

    public void viewPaste(
        String text
    );

    public void viewPointer(
        int vertical,
        int left
    );

    public void viewSas();

    public void viewScroll(
        int tokenNo,
        int height
    );

    /**
     * The private constructor leaves $$INSTANCE as the only Companion.
     */
    final class Companion {
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
