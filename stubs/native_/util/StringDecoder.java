// Stand-in for the missing part of the bundled ad SDK (native_.util): the SDK's message strings.
package native_.util;

public class StringDecoder {

    public static final String NO_DATA_ERROR = "No data";
    public static final String CONFIG_KEY = "config";
    public static final String EMPTY_DATA_ERROR = "Empty data";

    public static String decode(String value) {
        return value;
    }
}
