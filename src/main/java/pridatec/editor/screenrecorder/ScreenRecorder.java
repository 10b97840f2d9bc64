package pridatec.editor.screenrecorder;

// A recorder that can be paused and ended. FloatingService only pauses, resumes and ends one; none
// is created here.
public class ScreenRecorder {
    private boolean recording;
    private boolean ended;

    // Sets whether it records.
    public void setRecording(boolean record) {
        recording = record && !ended;
    }

    // Ends it.
    public void end() {
        recording = false;
        ended = true;
    }
}
