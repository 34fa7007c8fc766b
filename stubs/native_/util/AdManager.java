// Stand-in for the missing part of the bundled ad SDK (native_.util): an ad network.
package native_.util;

public class AdManager {
}
