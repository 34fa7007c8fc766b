// Stand-in for the missing part of the bundled ad SDK (native_.util): listener of ad events.
package native_.util;

public interface AdsListener {

    void onLoaded(String placement);

    void onError(String placement, String error);

    void onDismissed(String placement);
}
