/*
 * Holds four values fixed by the constructor and read back through getters; nothing changes them
 * afterwards.
 */
package pridatec.editor.screenrecorder.model;

// The device and the event text that ServerAPI.addToFireBase logs.
public class FirebaseDataDevice {
    private String manufacturer;
    private String model;
    private int sdkVersion;
    private String event;

    /**
     * Stores the arguments as given, with no checks, so null strings stay null.
     */
    public FirebaseDataDevice(String manufacturer, String model, int sdkVersion, String event) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.sdkVersion = sdkVersion;
        this.event = event;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public String getEvent() {
        return event;
    }
}
