package ChirdSdk;

/** Stand-in for the ChirdSdk vendor library's Apis: only the date type that ClientCallBack names. */
public class Apis {
    public static class st_DateInfo {
    }
}
