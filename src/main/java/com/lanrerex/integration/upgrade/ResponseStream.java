/*
 * Wraps a connection's input stream and drains it once, either into a String or by appending to a
 * file, closing the stream when done. downloadToFile checks the fetcher's cancellation flag before
 * every read of up to 8192 bytes. Once either method has run, input is null, so the instance
 * cannot be read again.
 */
package com.lanrerex.integration.upgrade;

import com.lanrerex.integration.file.FileStreams;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResponseStream extends DataInputStream {
    private int bufferSize;
    private InputStream input;

    public ResponseStream(DataInputStream pInput) {
        super(pInput);
        // Chunk size for every read in both methods.
        this.bufferSize = 8192;
        this.input = null;
        this.input = pInput;
    }

    public final String readString() throws IOException {
        ByteArrayOutputStream out = null;

        String rspString = "";

        try {

            int rcount = 0;

            byte[] buffer = new byte[bufferSize];

            out = new ByteArrayOutputStream();

            while (true) {
                rcount = input.read(buffer, 0, bufferSize);

                // Unlike downloadToFile, a zero-byte read also ends the loop here.
                if (rcount <= 0) {
                    break;// finished.

                }

                out.write(buffer, 0, rcount);
            }

            byte[] responseArray = out.toByteArray();

            // Decodes with the platform default charset.
            rspString = new String(responseArray);

            out.close();
            out = null;

            input.close();
            // Nulling input stops the finally block from closing it a second time.
            input = null;

            return rspString;


        } catch(IOException e) {
            // read errors are ignored
        } finally {
            if (out != null) {
                out.close();
            }

            if (input != null) {
                input.close();
                input = null;
            }
        }

        // Reached only after an IOException; rspString is still "" because it is assigned only
        // after the loop, so partly read bytes are dropped.
        return rspString;
    }

    public final boolean downloadToFile(String pFileName,
                                         UpgradeFetcher pFetcher) {
        FileOutputStream out = null;

        boolean isOk = true;
        try {

            int rcount = 0;

            byte[] buffer = new byte[bufferSize];

            // Opens in append mode, so any bytes already in the file stay ahead of the new data.
            out = FileStreams.openAppendOutput(pFileName);

            while (true) {
                // A cancel returns false and leaves the partial data in the file.
                if (pFetcher.isCancelled()) {
                    isOk = false;
                    break;
                }

                rcount = input.read(buffer, 0, bufferSize);

                if (rcount == -1) {
                    // finished.
                    break;
                } else if (rcount == 0){
                    // nothing read; keep reading.
                } else {
                    out.write(buffer, 0, rcount);
                }

            }

            input.close();
            input = null;
        } catch (Exception e) {
            // Any failure while reading or writing returns false instead of throwing.
            isOk = false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                    input = null;
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // Close failures escape unchecked even though the method declares no exception.
                throw sneakyThrow(e);
            }
        }
        return isOk;
    }

    // Rethrows a checked exception from a method that declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original checked exception is thrown as is; the
        // method never returns normally.
        throw (T) thrown;
    }
}
