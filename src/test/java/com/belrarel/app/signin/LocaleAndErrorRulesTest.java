/*
 * Checks two things. First, LocaleManager's default language and how it keeps a stored one.
 * Second, the message ErrorUtils.parseAndGetErrorMessage picks for an error response: the server's
 * own message for a 400, a fixed text for a 500, and a fallback for bodies it cannot use.
 */
package com.belrarel.app.signin;

import android.content.Context;

import com.belrarel.app.AppTestBase;
import com.belrarel.app.helpers.LocaleManager;
import com.belrarel.app.net.ErrorUtils;

import org.junit.Test;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;
import okio.Timeout;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;

/**
 * LocaleManager's default and stored language; ErrorUtils' messages for each kind of error body.
 */
public class LocaleAndErrorRulesTest extends AppTestBase {

    @Test
    public void localeManagerDefaultsToEnglishAndKeepsTheStoredLanguage() {
        // Nothing is stored yet, so the default language is returned.
        assertEquals("en", LocaleManager.getLanguage(app));
        Context swahili = LocaleManager.setNewLocale(app, "sw");
        assertEquals("sw", LocaleManager.getLanguage(app));
        assertEquals("sw", swahili.getResources().getConfiguration().locale.getLanguage());
        // setLocale reapplies the stored language to a fresh context, not only to the one returned
        // by setNewLocale.
        assertEquals("sw", LocaleManager.setLocale(app).getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void errorUtilsGivesServerMessageOrFixedTexts() {
        assertEquals("Wrong code", message(400, "{\"code\":400,\"errorData\":{\"message\":\"Wrong code\"}}"));
        // A 500 gets the fixed text even when the body carries a message.
        assertEquals("Internal Error Occurred", message(500, "{\"code\":500,\"errorData\":{\"message\":\"x\"}}"));
        // Valid JSON without errorData, an HTML body, an empty body and an unreadable stream all
        // fall back to the same text.
        assertEquals("Backend Error", message(404, "{\"code\":404}"));
        assertEquals("Backend Error", message(502, "<html>Bad gateway</html>"));
        assertEquals("Backend Error", message(404, ""));
        // Every read throws, as a dropped connection would. The length of -1 passed below marks
        // the body's size as unknown.
        BufferedSource unreadable = Okio.buffer(new Source() {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                throw new IOException("connection reset");
            }

            @Override
            public Timeout timeout() {
                return Timeout.NONE;
            }

            @Override
            public void close() {
            }
        });
        assertEquals("Backend Error", ErrorUtils.parseAndGetErrorMessage(
                Response.error(400, ResponseBody.create(MediaType.parse("application/json"), -1, unreadable))));
    }

    private static String message(int code, String body) {
        return ErrorUtils.parseAndGetErrorMessage(
                Response.error(code, ResponseBody.create(MediaType.parse("application/json"), body)));
    }
}
