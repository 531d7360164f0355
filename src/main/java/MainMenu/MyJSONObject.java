package MainMenu;

import org.json.simple.JSONObject;

/**
 * A JSONObject that keeps "true" and "false" as Boolean and a whole number in its plain form as
 * Long, so that the config files written from text values parse back with the types that
 * parseConfigJSON casts to.
 */
public class MyJSONObject extends JSONObject {

    public MyJSONObject() {
        super();
    }

    // Holds one entry
    public MyJSONObject(String key, Object value) {
        super();
        put(key, value);
    }

    @Override
    public Object put(Object key, Object value) {
        if (value instanceof String) {
            String text = (String) value;
            if (text.equals("true") || text.equals("false")) {
                value = Boolean.valueOf(text);
            }
            else if (text.matches("-?[1-9][0-9]{0,17}|0")) {
                value = Long.valueOf(text);
            }
        }
        return super.put(key, value);
    }

    // The object followed by the comma that lets another element follow it in a top-level array
    public String toJSONArrayElementString() {
        return toJSONString() + ",\n\n";
    }
}
