// Stand-in for the missing part of the bundled ad SDK (native_.util): listener of a config request.
package native_.util;

public interface RequestListener {

    void onSuccess(String response);

    void onError(String response);
}
