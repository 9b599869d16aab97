package com.jalriren.cet6.soundfile;

/**
 * Error while reading/writing the wav file.
 *
 */
public class WavFileException extends Exception
{
    /**
     * Checked exception carrying only a message; callers must catch or declare it.
     */
    public WavFileException( String message ) {
        super( message );
    }
}
