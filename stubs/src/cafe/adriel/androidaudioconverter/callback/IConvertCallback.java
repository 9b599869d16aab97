package cafe.adriel.androidaudioconverter.callback;

import java.io.File;

/** Stand-in for the audio converter library's result callback. */
public interface IConvertCallback {
    void onSuccess(File convertedFile);

    void onFailure(Exception error);
}
