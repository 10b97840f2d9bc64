package pridatec.editor.screenrecorder;

// A recorder that can be paused and ended. FloatingService only pauses, resumes and ends one; none
// is created here.
public class ScreenRecorder {
    private boolean recording;
    private boolean ended;

    // Sets whether it records.
    public void a(boolean record) {
        recording = record && !ended;
    }

    // Ends it.
    public void a() {
        recording = false;
        ended = true;
    }
}
