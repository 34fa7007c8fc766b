/*
 * Mutable pair tying an AdManager to a name; both fields can be replaced through the setters and
 * nothing rejects null.
 */
package native_.util;

public class AdHolder {
     private AdManager ad;
     private String name;
    public AdHolder(AdManager ad, String name) {
        this.ad = ad;
        this.name = name;
    }

    public AdManager getAd() {
        return ad;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAd(AdManager ad) {
        this.ad = ad;
    }

    public String getName() {
        return name;
    }
}
