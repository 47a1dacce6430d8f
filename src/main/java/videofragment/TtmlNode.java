/*
 * Defines one public constant, ATTR_ID, holding the attribute key "id".
 */
package videofragment;

public class TtmlNode {
    public static final String ATTR_ID = "id";
}
