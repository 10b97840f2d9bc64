package pridatec.editor.screenrecorder.model;

// Another app's request to record: the requesting package and, once recorded, the video's path.
// Gson stores a list of these under SAVED_FILES.
public class SharedDataForOtherApp {
    private String packageName;
    private String videoPath;

    public SharedDataForOtherApp(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
