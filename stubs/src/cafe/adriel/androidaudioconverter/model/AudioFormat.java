package cafe.adriel.androidaudioconverter.model;

/** Stand-in for the audio converter library's target formats: the one the app asks for. */
public enum AudioFormat {
    /**
     * Only MP3 is defined here, unlike the library's enum, which lists further formats.
     */
    MP3;

    public String getFormat() {
        return name().toLowerCase();
    }
}
