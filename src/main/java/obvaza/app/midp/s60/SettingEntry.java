/*
 * Plain holder of a key, a value and an enabled flag, implementing ListenerBase.
 */
package obvaza.app.midp.s60;

class SettingEntry implements obvaza.dict.midp.ListenerBase {
    public String key;
    public String value;
    public boolean enabled;
    
    public SettingEntry(String key, String value, boolean enabled) {
        this.key = key;
        this.value = value;
        this.enabled = enabled;
    }   
}
