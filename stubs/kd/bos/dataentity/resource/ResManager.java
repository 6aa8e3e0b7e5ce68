// Stand-in of the kd.bos platform type ResManager: gives back the text it was handed.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String description, String resourceId, String systemType, Object[] args) {
        return description;
    }
}
