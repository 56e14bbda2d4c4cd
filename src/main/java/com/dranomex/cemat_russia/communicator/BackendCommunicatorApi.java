/*
 * Wraps every backend call of the app in one class. Each method creates a Retrofit service for one
 * endpoint, runs it synchronously with execute(), and turns the decoded answer into a return value
 * or an error. A shared OkHttp interceptor adds the device key, api and app markers, language and
 * credentials to every GET; multipart and other posts carry those values in their own fields.
 * Answers pass through processApiAnswerError, which throws on a non-OK result and can broadcast a
 * logout. Depending on the method, a failure gives null, a new object with RES "ERROR", or a
 * rethrown exception, and the text is always stored in mLastErrorMessage. Credentials, language
 * and device key live in fields set by initialize, signIn and setDeviceKey, so those must run
 * before authenticated calls.
 */
package com.dranomex.cemat_russia.communicator;

import okhttp3.ConnectionSpec;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okhttp3.tls.Certificates;
import okhttp3.tls.HandshakeCertificates;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.db2.MeetExt;
import app.db2.Preview;
import app.db2.Profile;

import app.format.AppPrefs;

import utils.DateUtils2;

import app.session.AppSession;
import app.session.AvatarStore;

import logging.Logger;

/**
 * Every request runs with execute() and blocks the calling thread, so on Android these methods
 * have to be called off the main thread.
 */
public class BackendCommunicatorApi implements BackendCommunicator {

    private static final String LOG_TAG = "BackendCommunicatorApi";
    /**
     * Set from AppPrefs in the constructor and replaced by initialize. It is used for resource
     * strings, the content resolver and AppPrefs lookups.
     */
    private Context mContext;
    /**
     * Built once in the constructor. Each method creates its endpoint interface from it on every
     * call.
     */
    private Retrofit mRestAdapter;
    /**
     * The interceptor reads these at request time and the multipart methods copy them into form
     * fields, so changes from initialize, signIn or setDeviceKey apply to the next request.
     * mLogin, mPassword and mDesiredLanguage stay null until initialize or signIn sets them.
     */
    private String mLogin, mPassword, mDesiredLanguage, mDeviceKey;

    /**
     * Holds the text of the latest failure from any method. Only signIn clears it, so a later
     * success elsewhere leaves an older message in place.
     */
    private String mLastErrorMessage;
    /**
     * Email from a successful signIn answer; logIn passes it to getUserProfile.
     */
    private String mEmail;


    /**
     * Package-private, so instances are created from within this package. It builds the HTTP
     * client and Retrofit adapter once, and the later fields feed them at request time.
     */
    BackendCommunicatorApi() {
        mContext = AppPrefs.getAppContext(); // the server URL below is read before any initialize(context)
        // Adds the common query parameters to every GET request
        Interceptor interceptor = chain -> {
            // Example: a GET with only method=get_faq leaves as
            // method=get_faq&devicekey=-1&api=2&app=cemat&lang=…&lgn=…&pswd=…. Parameters are
            // appended in that order, and the values are taken from the fields when the request is
            // sent.
            Request request = chain.request();
            HttpUrl url = request.url();
            HttpUrl.Builder builder = url.newBuilder();
            // Parameters are added only to GET requests. Other methods keep their URL unchanged
            // and only get the User-Agent header below.
            if (request.method().equalsIgnoreCase("GET")) {
                // devicekey and lang are filled in only when the request lacks them, so a caller
                // can supply its own. api and app are appended every time.
                if (url.queryParameter("devicekey") == null) {
                    builder.addQueryParameter("devicekey", mDeviceKey);
                }

                builder.addQueryParameter("api", "2")
                        .addQueryParameter("app", "cemat");

                Set<String> headerOfWithoutCredentials = new HashSet<>(Arrays.asList("get_expositions_data",
                        "get_exhibitors", "get_company_contacts", "get_modified", "get_next_expositions_for_visitor",
                        "get_survey_questions"));
                String headerMethod = request.url().queryParameter("method");

                if (url.queryParameter("lang") == null) {
                    builder.addQueryParameter("lang", mDesiredLanguage);
                }
                // If either lgn or pswd is missing, both stored values are appended.
                if (url.queryParameter("lgn") == null
                        || url.queryParameter("pswd") == null) {
                    builder.addQueryParameter("lgn", mLogin);
                    builder.addQueryParameter("pswd", mPassword);
                }
            }
            HttpUrl newUrl = builder.build();
            // Every outgoing request, GET or not, has its User-Agent header replaced with this
            // fixed value.
            Request request1 = request.newBuilder().header("User-Agent", "Acme LeadER Android").url(newUrl).build();
            return chain.proceed(request1);
        };

        OkHttpClient okHttpClient = null;
        // Created with its default level. It is added before the parameter interceptor, and OkHttp
        // runs application interceptors in the order they were added, so it sees each request
        // before the common parameters are appended.
        HttpLoggingInterceptor baseInterceptor = new HttpLoggingInterceptor();
        ConnectionSpec spec;
        // Chooses the client setup by platform version. Below Android 7.0, TLS settings and trust
        // are configured by hand; from 7.0 on, the platform defaults are used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // COMPATIBLE_TLS with every cipher suite the socket offers widens what the older TLS
            // stacks can negotiate.
            spec = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                    .allEnabledCipherSuites()
                    .build();

            try {
                // Below Android 7.0 this CA certificate is trusted explicitly
                X509Certificate rootCa = Certificates.decodeCertificatePem("-----BEGIN CERTIFICATE-----\nMIIFFjCCAv6gAwIBAgIRAJErCErPDBinU/bWLiWnX1owDQYJKoZIhvcNAQELBQAw\nTzELMAkGA1UEBhMCVVMxKTAnBgNVBAoTIEludGVybmV0IFNlY3VyaXR5IFJlc2Vh\ncmNoIEdyb3VwMRUwEwYDVQQDEwxJU1JHIFJvb3QgWDEwHhcNMjAwOTA0MDAwMDAw\nWhcNMjUwOTE1MTYwMDAwWjAyMQswCQYDVQQGEwJVUzEWMBQGA1UEChMNTGV0J3Mg\nRW5jcnlwdDELMAkGA1UEAxMCUjMwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEK\nAoIBAQC7AhUozPaglNMPEuyNVZLD+ILxmaZ6QoinXSaqtSu5xUyxr45r+XXIo9cP\nR5QUVTVXjJ6oojkZ9YI8QqlObvU7wy7bjcCwXPNZOOftz2nwWgsbvsCUJCWH+jdx\nsxPnHKzhm+/b5DtFUkWWqcFTzjTIUu61ru2P3mBw4qVUq7ZtDpelQDRrK9O8Zutm\nNHz6a4uPVymZ+DAXXbpyb/uBxa3Shlg9F8fnCbvxK/eG3MHacV3URuPMrSXBiLxg\nZ3Vms/EY96Jc5lP/Ooi2R6X/ExjqmAl3P51T+c8B5fWmcBcUr2Ok/5mzk53cU6cG\n/kiFHaFpriV1uxPMUgP17VGhi9sVAgMBAAGjggEIMIIBBDAOBgNVHQ8BAf8EBAMC\nAYYwHQYDVR0lBBYwFAYIKwYBBQUHAwIGCCsGAQUFBwMBMBIGA1UdEwEB/wQIMAYB\nAf8CAQAwHQYDVR0OBBYEFBQusxe3WFbLrlAJQOYfr52LFMLGMB8GA1UdIwQYMBaA\nFHm0WeZ7tuXkAXOACIjIGlj26ZtuMDIGCCsGAQUFBwEBBCYwJDAiBggrBgEFBQcw\nAoYWaHR0cDovL3gxLmkubGVuY3Iub3JnLzAnBgNVHR8EIDAeMBygGqAYhhZodHRw\nOi8veDEuYy5sZW5jci5vcmcvMCIGA1UdIAQbMBkwCAYGZ4EMAQIBMA0GCysGAQQB\ngt8TAQEBMA0GCSqGSIb3DQEBCwUAA4ICAQCFyk5HPqP3hUSFvNVneLKYY611TR6W\nPTNlclQtgaDqw+34IL9fzLdwALduO/ZelN7kIJ+m74uyA+eitRY8kc607TkC53wl\nikfmZW4/RvTZ8M6UK+5UzhK8jCdLuMGYL6KvzXGRSgi3yLgjewQtCPkIVz6D2QQz\nCkcheAmCJ8MqyJu5zlzyZMjAvnnAT45tRAxekrsu94sQ4egdRCnbWSDtY7kh+BIm\nlJNXoB1lBMEKIq4QDUOXoRgffuDghje1WrG9ML+Hbisq/yFOGwXD9RiX8F6sw6W4\navAuvDszue5L3sz85K+EC4Y/wFVDNvZo4TYXao6Z0f+lQKc0t8DQYzk1OXVu8rp2\nyJMC6alLbBfODALZvYH7n7do1AZls4I9d1P4jnkDrQoxB3UqQ9hVl3LEKQ73xF1O\nyK5GhDDX8oVfGKF5u+decIsH4YaTw7mP3GFxJSqv3+0lUFJoi5Lc5da149p90Ids\nhCExroL1+7mryIkXPeFM5TgO9r0rvZaBFOvV2z0gp35Z0+L4WPlbuEjN/lxPFin+\nHlUjr8gRsI3qfJOQFy/9rKIJR0Y/8Omwt/8oTWgy1mdeHmmjk7j1nYsvC9JSQ6Zv\nMldlTTKB3zhThV1+XWYp6rjd5JW1zbVWEkLNxE7GJThEUG3szgBVGP7pSWTUTsqX\nnLRbwHOoq7hHwg==\n-----END CERTIFICATE-----\n");

                // Only the decoded certificate is added and platform roots are not. On these
                // versions the server chain must therefore lead to that certificate, or the
                // handshake fails.
                HandshakeCertificates sslConfig = new HandshakeCertificates.Builder().addTrustedCertificate(rootCa).build();
                // Connect, write and read are each limited to 20 seconds, and a whole call,
                // including redirects and retries, to 60 seconds.
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .connectTimeout(20L, TimeUnit.SECONDS)
                        .writeTimeout(20L, TimeUnit.SECONDS)
                        .callTimeout(60L, TimeUnit.SECONDS)
                        .readTimeout(20L, TimeUnit.SECONDS).sslSocketFactory(
                                sslConfig.sslSocketFactory(),
                                sslConfig.trustManager());
                builder.addInterceptor(baseInterceptor).addInterceptor(interceptor);

                // Only this TLS spec is allowed and no cleartext spec is added, so this client
                // refuses plain http URLs.
                builder.connectionSpecs(Collections.singletonList(spec));
                okHttpClient = builder.build();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            // Same timeouts and interceptor order as the branch above, but without custom trust or
            // connection specs.
            final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(20L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    .callTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(20L, TimeUnit.SECONDS);

            builder.addInterceptor(baseInterceptor).addInterceptor(interceptor);
            okHttpClient = builder.build();
        }

        // The base URL comes from AppPrefs at construction time; Retrofit requires it to end with
        // a slash. Methods that pass a full URL, such as the chat calls and addStatistics, do not
        // use this base.
        mRestAdapter = new Retrofit.Builder()
                .baseUrl(AppPrefs.getInstance(mContext).getApiHost())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Until initialize or setDeviceKey replaces it, every request carries devicekey -1. The
        // interceptor reads the field per request, so it does not matter that this is set after
        // the client is built.
        mDeviceKey = "-1";
    }

    /**
     * Logs the exception and returns the localized errorLost string in its place. Network failures
     * therefore reach mLastErrorMessage as one generic message, never as the raw exception text.
     */
    private String getIOException(Exception e) {
        Logger.log(LOG_TAG, e.toString());
        return mContext.getString(R.string.errorLost);
    }

    /**
     * For content URIs the MIME type comes from the content resolver. For anything else, the
     * extension is cut from the path, lower-cased and looked up. Example: a path ending in
     * photo.JPG gives jpg, then image/jpeg. An unknown extension gives null.
     */
    public static String getMimeType(Context context, Uri uri) {
        String extension;

        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            //If scheme is a content
            extension = context.getApplicationContext().getContentResolver().getType(uri);
        } else {
            //If scheme is a File
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());

            extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }

        return extension;
    }

    /**
     * Turns a server answer into an exception. A null answer returns quietly, so callers that need
     * a body check for null themselves. The thrown Exception carries the server MESSAGE, which
     * each caller's catch copies into mLastErrorMessage.
     */
    private void processApiAnswerError(RawApiAnswer rawApiAnswer) throws Exception {
        if (rawApiAnswer == null) {
            return;
        }

        // The RES test ignores case. A RawAddAppointment with a positive MMID counts as success
        // even when RES is not OK: RES "ERROR" with MMID 12 passes, while the same RES with MMID 0
        // throws.
        if (!rawApiAnswer.RES.equalsIgnoreCase("OK")
                && !((rawApiAnswer instanceof RawAddAppointment) && (((RawAddAppointment) rawApiAnswer).MMID > 0))) {
            Logger.log(LOG_TAG, String.format("%s : %s", rawApiAnswer.ERR_CODE, rawApiAnswer.MESSAGE));
            // The logout broadcast is sent only while credentials are stored, so a failed call
            // before sign-in never triggers it.
            if (!TextUtils.isEmpty(mLogin) && !TextUtils.isEmpty(mPassword)) {
                // Rejected credentials: tell the app to log out
                if (rawApiAnswer.ERR_CODE.equals("-77")
                        || rawApiAnswer.ERR_CODE.equals("11")) {
                    // Both error codes broadcast status -77 with the error_profile_open text as
                    // the LOGOUT message.
                    int status = Integer.parseInt("-77");
                    ServiceDranomexApi.broadcastStatus(mContext, "LOGOUT", status, mContext.getResources().getString(R.string.error_profile_open));
                }
            }
            throw new Exception(rawApiAnswer.MESSAGE);
        }

    }

    /**
     * Returns the decoded answer, or null when the request fails; the reason is left in
     * mLastErrorMessage.
     */
    @Override
    public RawActivatePromocode activatePromoCode(String promcode) {
        Logger.log(LOG_TAG, "activatePromoCode" + promcode);
        RawActivatePromocode result = null;
        try {
            ApiActivatePromocode api = mRestAdapter.create(ApiActivatePromocode.class);
            result = api.apiActivatePromocode(promcode).execute().body();
            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return result;
    }

    /**
     * Sends one appointment entry as a multipart form, with an optional attachment read from uri.
     * The log tag text is getAppointmentsUser. On success it returns the server answer. On any
     * failure it returns a new RawAddAppointment with RES "ERROR" and the stored message; a null
     * body, however, returns null.
     */
    @Override
    public RawAddAppointment addAppointmentUser(long amId, long uId, String tm, String uMessage, int amType, int aId, String tms, Uri uri, String sName) {
        Logger.log(LOG_TAG, "getAppointmentsUser");

        RawAddAppointment result = null;
        try {
            ApiAddAppointment api = mRestAdapter.create(ApiAddAppointment.class);

            MultipartBody.Part body = null;
            // The attachment is read fully into memory before upload, so its size is bounded by
            // available heap.
            if (uri != null) {
                ContentResolver cR = mContext.getContentResolver();

                InputStream in = cR.openInputStream(uri);
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                // A 16 KiB buffer: a 40 KiB file is copied in three reads of 16, 16 and 8 KiB.
                byte[] buffer = new byte[16 * 1024];
                int read; //Чем больше значение буфера тем короче кол-во фрагментов
                //Программа считывает ИЗ in.read(buffer, 0, 16 * 1024) и пишет В out.write(buffer, 0, read);
                if (in != null) {
                    // Runs only for a non-null stream. When openInputStream gives null, the byte
                    // array below is empty and an empty file part is still sent.
                    while ((read = in.read(buffer, 0, buffer.length)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                byte[] file = out.toByteArray(); // Бинарное значение файла

                // The form field is "ufile", the file name is sName, and the media type is
                // whatever the resolver reports for uri.
                body = MultipartBody.Part.createFormData("ufile",
                        sName, RequestBody.create(MediaType.parse(cR.getType(uri)), file));
            }

            // The interceptor does not touch multipart posts, so method name, api "2", app
            // "cemat", credentials, device key and language go as text parts. The argument order
            // must match the ApiAddAppointment declaration. body is null when there is no
            // attachment.
            result = api.apiAddAppointment(RequestBody.create(MediaType.parse("text/plain"), "add_appointment_user"),
                    RequestBody.create(MediaType.parse("text/plain"), "2"),
                    RequestBody.create(MediaType.parse("text/plain"), "cemat"),
                    RequestBody.create(MediaType.parse("text/plain"), mLogin),
                    RequestBody.create(MediaType.parse("text/plain"), mPassword),
                    RequestBody.create(MediaType.parse("text/plain"), mDeviceKey),
                    RequestBody.create(MediaType.parse("text/plain"), mDesiredLanguage),
                    RequestBody.create(MediaType.parse("text/plain"), String.valueOf(amId)),
                    RequestBody.create(MediaType.parse("text/plain"), String.valueOf(uId)),
                    RequestBody.create(MediaType.parse("text/plain"), tm),
                    RequestBody.create(MediaType.parse("text/plain"), uMessage),
                    RequestBody.create(MediaType.parse("text/plain"), String.valueOf(amType)),
                    RequestBody.create(MediaType.parse("text/plain"), String.valueOf(aId)),
                    RequestBody.create(MediaType.parse("text/plain"), tms),
                    body).execute().body();
            processApiAnswerError(result);
            return result;

        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        // Only failures get here, because the try block returns. Callers can test RES instead of
        // checking for null.
        result = new RawAddAppointment();
        result.RES = "ERROR";
        result.MESSAGE = mLastErrorMessage;
        return result;
    }

    /**
     * Sends the profile's fields as a cart entry. Returns true only for RES exactly "OK". Network
     * and server failures rethrow after storing the message.
     */
    @Override
    public boolean addCart(Profile profile) throws Exception {
        Logger.log(LOG_TAG, "addCart");

        try {
            ApiAddCart apiNeedSignIn = mRestAdapter.create(ApiAddCart.class);

            String email = profile.getEmail();
            String last_name = profile.getLastName();
            String first_name = profile.getFirstName();
            String second_name = profile.getSecondName();
            String card_key = profile.getCardKey();
            String datecheck = profile.getDatecheck();
            String phone = profile.getMobilePhone();
            Integer exp_id = profile.getExpositionId();
            String city = profile.getCity();
            String company = profile.getCompany();
            String post = profile.getPost();
            String email_biz = profile.getEmailBiz();
            String website = profile.getWebsite();
            // event_type and formId are sent as the same fixed values on every call.
            String event_type = "9";
            String formId = "519";
            String mobile_phone = profile.getPhone();
            RawApiAnswer rawApiAnswer = apiNeedSignIn.apiAddCart(email, last_name, first_name, second_name, card_key, datecheck, phone, exp_id, city, company, post, email_biz, website, event_type, formId, mobile_phone).execute().body();
            // An empty body becomes a NullPointerException with no message, so mLastErrorMessage
            // is set to null before the rethrow.
            if (rawApiAnswer == null) {
                throw new NullPointerException();
            }

            Logger.log(LOG_TAG, rawApiAnswer.RES);
            boolean result = false;
            // This equals test is case-sensitive, while processApiAnswerError ignores case. RES
            // "ok" therefore reaches the else branch, nothing is thrown, and false is returned
            // without an exception.
            if (rawApiAnswer.RES.equals("OK")) {
                result = true;
            } else {
                processApiAnswerError(rawApiAnswer);
            }

            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
    }

    /**
     * Forwards the caller's option map as the request parameters. It returns the answer, or null
     * on failure with the message stored.
     */
    @Override
    public RawApiAnswer addCartSg(Map<String, String> options) {
        Logger.log(LOG_TAG, "autoprintCart");
        RawApiAnswer result = null;

        try {
            ApiAddCart api = mRestAdapter.create(ApiAddCart.class);
            result = api.apiAddCartSyngenta(options).execute().body();
            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return result;
    }

    /**
     * Forwards the option map for self-registration, and any failure is rethrown.
     */
    @Override
    public RawApiAnswer addCartSr(HashMap<String, String> options) throws Exception {

        Logger.log(LOG_TAG, "addCartSr");
        RawApiAnswer result = null;
        try {
            ApiAddCart api = mRestAdapter.create(ApiAddCart.class);
            result = api.apiAddCartSelfReg(options).execute().body();
            // A null body creates an ERROR answer and throws. The catch copies the message into
            // that object, but the rethrow means the caller receives the exception, not the
            // object.
            if (result == null) {
                result = new RawApiAnswer();
                result.RES = "ERROR";
                throw new NullPointerException();
            }
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            if (result != null) {
                result.MESSAGE = mLastErrorMessage;
            }
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            if (result != null) {
                result.MESSAGE = mLastErrorMessage;
            }
            throw e;
        }
        return result;
    }

    /**
     * Posts a chat message as multipart text fields to the caller's chat server, not to the API
     * host. It returns null on failure.
     */
    @Override
    public RawAddChatMessage addChatMessage(String url, long messageId, long timestamp, String targetDevId, String text) {
        Logger.log(LOG_TAG, "addChatMessage" + targetDevId);
        RawAddChatMessage result = null;
        try {
            ApiAddChatMessage api = mRestAdapter.create(ApiAddChatMessage.class);
            // The endpoint name is appended directly, so url must already end with a separator: a
            // base x/ becomes x/post. String.valueOf turns a null text into the four letters null.
            // The last field is always "-".
            result = api.post(url + "post",
                    RequestBody.create(String.valueOf(messageId), MediaType.parse("text/plain")),
                    RequestBody.create(String.valueOf(timestamp), MediaType.parse("text/plain")),
                    RequestBody.create(String.valueOf(targetDevId), MediaType.parse("text/plain")),
                    RequestBody.create(String.valueOf(text), MediaType.parse("text/plain")),
                    RequestBody.create("-", MediaType.parse("text/plain"))).execute().body();
            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return result;
    }

    /**
     * Creates a meeting and returns its MEET_ID when RES is exactly "OK". Failures rethrow. RES
     * "ok" returns -1 without an exception.
     */
    @Override
    public long addMeet(String userEmail, String bizEmail, long start, long end) throws Exception {
        Logger.log(LOG_TAG, "addMeet");
        long result = -1;

        try {
            ApiAddMeet apiNeedSignIn = mRestAdapter.create(ApiAddMeet.class);
            RawAddMeet rawAddMeet = apiNeedSignIn.apiAddMeet(userEmail, bizEmail, start, end).execute().body();

            if (rawAddMeet == null) {
                throw new NullPointerException();
            }

            Logger.log(LOG_TAG, rawAddMeet.RES);
            if (rawAddMeet.RES.equals("OK")) {
                result = rawAddMeet.MEET_ID;
            } else {
                processApiAnswerError(rawAddMeet);
            }

            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
    }

    /**
     * Uploads a meeting attachment as a multipart form with its own method, api, app, credential
     * and language parts. It returns null on failure.
     */
    @Override
    public RawAddMeetExt addMeetExt(long meet_ext_id, long uid, long parent_id, String qname, String url, long need_upload) {
        Logger.log(LOG_TAG, "addManagerMeetExt");

        RawAddMeetExt result = null;
        try {
            ApiAddMeetExt api = mRestAdapter.create(ApiAddMeetExt.class);

            MultipartBody.Part body = null;
            // When parent_id is 5, no file is read and the file part is null. Any other value
            // treats url as a local file path and sends that file as image/jpeg.
            if (parent_id != 5) {
                File file = new File(url);
                body = MultipartBody.Part.createFormData("ufile", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
            }

            // need_upload is turned into a yyyy-MM-dd HH:mm:ss string by DateUtils2.formatDateTime
            // and sent as the last part.
            result = api.apiAddMeetExt(RequestBody.create(MediaType.parse("text/plain"), "add_meet_ext"),
                    RequestBody.create(MediaType.parse("text/plain"), "2"),
                    RequestBody.create(MediaType.parse("text/plain"), "cemat"),
                    RequestBody.create(MediaType.parse("text/plain"), mLogin),
                    RequestBody.create(MediaType.parse("text/plain"), mPassword),
                    RequestBody.create(MediaType.parse("text/plain"), mDeviceKey),
                    RequestBody.create(MediaType.parse("text/plain"), mDesiredLanguage),
                    RequestBody.create(MediaType.parse("text/plain"), String.valueOf(meet_ext_id)),
                    RequestBody.create(MediaType.parse("text/plain"), String.valueOf(uid)),
                    RequestBody.create(MediaType.parse("text/plain"), String.valueOf(parent_id)),
                    RequestBody.create(MediaType.parse("text/plain"), qname),
                    body,
                    RequestBody.create(MediaType.parse("text/plain"), DateUtils2.formatDateTime(need_upload, "yyyy-MM-dd HH:mm:ss"))).execute().body();

            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return result;
    }

    /**
     * Returns the answer on success. On failure it returns a new RawApiAnswer with RES "ERROR" and
     * the stored message; a null body returns null.
     */
    @Override
    public RawApiAnswer addMessage(String request) {
        Logger.log(LOG_TAG, "addMessage");
        RawApiAnswer rawApiAnswer = null;

        try {
            ApiAddMessage api = mRestAdapter.create(ApiAddMessage.class);
            rawApiAnswer = api.addMessage(request).execute().body();

            processApiAnswerError(rawApiAnswer);

            return rawApiAnswer;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        rawApiAnswer = new RawApiAnswer();
        rawApiAnswer.RES = "ERROR";
        rawApiAnswer.MESSAGE = mLastErrorMessage;
        return rawApiAnswer;
    }

    /**
     * Sends the statistics array as a JSON body. It returns the answer, or null on failure.
     */
    @Override
    public RawApiAnswer addStatistics(RawStat[] stat) {
        Logger.log(LOG_TAG, "addStatistics");
        RawApiAnswer rawApiAnswer = null;
        try {
            ApiAddStatistics api = mRestAdapter.create(ApiAddStatistics.class);
            // The interceptor adds parameters only to GET requests, so this call writes them into
            // a full URL itself, escaping the credentials with Uri.encode. Example: login a b
            // becomes lgn=a%20b. The lang and api parameters are not included.
            rawApiAnswer = api.postJson(String.format("%s/?%s=%s&%s=%s&%s=%s&%s=%s&%s=%s", AppPrefs.getInstance(mContext).getApiHost(), "method", "add_statistics", "lgn", Uri.encode(mLogin), "pswd", Uri.encode(mPassword), "app", "cemat", "devicekey", mDeviceKey), stat).execute().body();
            processApiAnswerError(rawApiAnswer);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return rawApiAnswer;
    }

    /**
     * Posts one survey answer. Returns true for RES exactly "OK", and rethrows on failure.
     */
    @Override
    public boolean addSurveyAnswer(long surveyId, long questionId, long answerId, String answerText, long expoId, String userEmail, String company, String supervisor, String bizEmail) throws Exception {
        Logger.log(LOG_TAG, "add_survey_answer");
        boolean result = false;
        try {
            ApiAddSurveyAnswer apiAddSurveyAnswer = mRestAdapter.create(ApiAddSurveyAnswer.class);
            RawApiAnswer rawApiAnswer = apiAddSurveyAnswer.apiAddSurveyAnswer(surveyId, questionId, answerId, answerText, expoId, userEmail, company, supervisor, bizEmail).execute().body();
            if (rawApiAnswer == null) {
                throw new NullPointerException();
            }

            Logger.log(LOG_TAG, rawApiAnswer.RES);
            if (rawApiAnswer.RES.equals("OK")) {
                result = true;
            } else {
                processApiAnswerError(rawApiAnswer);
            }
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }

        return result;
    }

    /**
     * Registers a user with second name null and the password last, in the order the interface
     * call lists them. Returns true for RES exactly "OK".
     */
    @Override
    public boolean addUser(String email, String password, String firstName, String lastName, String phone) throws Exception {
        boolean result = false;
        try {
            ApiAddUser apiAddUser = mRestAdapter.create(ApiAddUser.class);
            RawApiAnswer rawApiAnswer = apiAddUser.addUser(email, lastName, firstName, null, phone, password).execute().body();
            if (rawApiAnswer == null) {
                throw new NullPointerException();
            }

            Logger.log(LOG_TAG, rawApiAnswer.RES);
            if (rawApiAnswer.RES.equals("OK")) {
                result = true;
            } else {
                // The server MESSAGE is stored before processApiAnswerError throws. The catch then
                // stores the same text again from the exception.
                mLastErrorMessage = rawApiAnswer.MESSAGE;
                processApiAnswerError(rawApiAnswer);
            }
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }

        return result;
    }

    /**
     * Despite the throws clause, every failure is caught. The caller gets null and finds the
     * reason in mLastErrorMessage.
     */
    @Override
    public RawAddProgramQuestion apiAddProgramQuestion(long qid, long uid, long ana_id, String text) throws Exception {
        RawAddProgramQuestion result = null;
        Logger.log(LOG_TAG, "apiAddProgramQuestion");

        try {
            ApiAddProgramQuestion api = mRestAdapter.create(ApiAddProgramQuestion.class);
            result = api.addProgramQuestion(qid, uid, ana_id, text).execute().body();
            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }

        return result;
    }

    /**
     * Records a visit, passing value2 ahead of value followed by a constant 0. Returns true for
     * RES exactly "OK" and rethrows on failure.
     */
    @Override
    public boolean apiAddVizit(String email, String string, long value, long value2, String text) throws Exception {
        boolean result = false;
        try {
            ApiAddVizit api = mRestAdapter.create(ApiAddVizit.class);
            RawApiAnswer rawApiAnswer = api.apiAddVizit(email, string, value2, value, 0L, text).execute().body();

            if (rawApiAnswer == null) {
                throw new NullPointerException();
            }

            Logger.log(LOG_TAG, rawApiAnswer.RES);
            if (rawApiAnswer.RES.equals("OK")) {
                result = true;
            } else {
                mLastErrorMessage = rawApiAnswer.MESSAGE;
                processApiAnswerError(rawApiAnswer);
            }
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }

        return result;
    }

    /**
     * Deletes a program question by id. It returns null on failure; nothing is rethrown.
     */
    @Override
    public RawApiAnswer apiDelProgramQuestion(long id) throws Exception {
        RawApiAnswer result = null;
        Logger.log(LOG_TAG, "apiDelProgramQuestion");

        try {
            ApiDelProgramQuestion api = mRestAdapter.create(ApiDelProgramQuestion.class);
            result = api.delProgramQuestion(id).execute().body();
            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }

        return result;
    }

    /**
     * Sends the preview's expo id, short title, date check, language and print zone. A null
     * preview throws inside the try, so the call returns null with that exception's message
     * stored.
     */
    @Override
    public RawApiAnswer autoprintCart(Preview preview) {
        Logger.log(LOG_TAG, "autoprintCart");
        RawApiAnswer result = null;

        try {
            ApiAutoprintCart api = mRestAdapter.create(ApiAutoprintCart.class);
            result = api.apiAutoprintCart(preview.getExpoId(), preview.getShortTitle(), preview.getDatecheck(), preview.getLang(), preview.getPrintzone()).execute().body();
            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return result;
    }

    /**
     * Checks an email against an id. On failure it returns a new RawCheckEmailData with RES
     * "ERROR"; a null body returns null.
     */
    @Override
    public RawCheckEmailData checkEmailData(long id, String email) {
        Logger.log(LOG_TAG, "checkEmailData");

        RawCheckEmailData result = null;
        try {
            ApiCheckEmailData api = mRestAdapter.create(ApiCheckEmailData.class);
            result = api.checkEmailData(id, email).execute().body();

            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }

        result = new RawCheckEmailData();
        result.RES = "ERROR";
        result.MESSAGE = mLastErrorMessage;
        return result;
    }

    /**
     * Posts a deletion request to the caller's chat server at url plus delete. The timestamp part
     * comes before the message id, and the last part is always "-".
     */
    @Override
    public RawApiAnswer delChatMsg(String url, String messageId, String timestamp) {
        Logger.log(LOG_TAG, "delChatMsg");
        RawApiAnswer result = null;
        try {
            ApiDelChatMsg api = mRestAdapter.create(ApiDelChatMsg.class);
            result = api.post(url + "delete",
                    RequestBody.create(String.valueOf(timestamp), MediaType.parse("text/plain")),
                    RequestBody.create(String.valueOf(messageId), MediaType.parse("text/plain")),
                    RequestBody.create("-", MediaType.parse("text/plain"))).execute().body();
            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return result;
    }

    /**
     * Deletes a meeting attachment on the server. Returns true for RES exactly "OK" and rethrows
     * on failure.
     */
    @Override
    public boolean delMeetExt(MeetExt meetExt, long managerId, long uId) throws Exception {
        Logger.log(LOG_TAG, "delMeetExt");
        boolean result = false;

        try {
            ApiDelMeetExt apiApiDelMeetExt = mRestAdapter.create(ApiDelMeetExt.class);

            // An attachment with server id -1 has nothing to delete on the server, so false is
            // returned without a request.
            if (meetExt.getApiMeetExtId() == -1) {
                return result;
            }

            RawApiAnswer rawApiAnswer = apiApiDelMeetExt.apiDelMeetExt(managerId, meetExt.getApiMeetExtId(), uId).execute().body();

            if (rawApiAnswer == null) {
                throw new NullPointerException();
            }

            Logger.log(LOG_TAG, rawApiAnswer.RES);
            if (rawApiAnswer.RES.equals("OK")) {
                result = true;
            } else {
                processApiAnswerError(rawApiAnswer);
            }

            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
    }

    /**
     * Fetches a file by full URL, sending three empty strings as the remaining arguments. Every
     * failure, including an empty body, is only printed; the method returns null and leaves
     * mLastErrorMessage unchanged.
     */
    @Override
    public ResponseBody downloadFile(String url) {
        Logger.log(LOG_TAG, "downloadFile" + url);

        ResponseBody result = null;
        try {
            ApiDownloadFile api = mRestAdapter.create(ApiDownloadFile.class);
            result = api.downloadFile(url, "", "", "").execute().body();
            if (result == null) {
                throw new NullPointerException();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads the form for a user. On failure it returns a new RawGetAnket with RES "ERROR"; a null
     * body returns null.
     */
    @Override
    public RawGetAnket getAnket(int userId) {
        Logger.log(LOG_TAG, "getAnket");
        RawGetAnket result = null;
        try {
            ApiGetAnket api = mRestAdapter.create(ApiGetAnket.class);
            result = api.getAnket(userId).execute().body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        result = new RawGetAnket();
        result.RES = "ERROR";
        result.MESSAGE = mLastErrorMessage;
        return result;
    }

    /**
     * Reads the appointment entries for an appointment and user. On failure it returns an ERROR
     * object carrying the stored message.
     */
    @Override
    public RawAppointments getAppointmentsUser(long appointmentId, long userId) {
        Logger.log(LOG_TAG, "getAppointmentsUser");

        RawAppointments result = null;
        try {
            ApiGetAppointmentsUser api = mRestAdapter.create(ApiGetAppointmentsUser.class);

            result = api.AppointmentsUser(appointmentId, userId).execute().body();

            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        result = new RawAppointments();
        result.RES = "ERROR";
        result.MESSAGE = mLastErrorMessage;
        return result;
    }

    /**
     * Reads history from the caller's chat server at url plus getHistory. maxUpdateId is passed as
     * a number, and the last argument is always "-". It returns null on failure.
     */
    @Override
    public RawGetChatHistory getChatHistory(String url, String chatId, String deviceId,
                                            String keyId, String locationUrl, String stickersUrl, String label, String writingTime, String failedTime, long maxUpdateId) {
        Logger.log(LOG_TAG, "getChatToken");
        RawGetChatHistory result = null;
        try {
            ApiGetChatHistory api = mRestAdapter.create(ApiGetChatHistory.class);
            result = api.getChatHistory(url + "getHistory",
                    chatId, maxUpdateId, keyId, deviceId,
                    locationUrl, stickersUrl, label, writingTime, failedTime, "-").execute().body();
            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return result;
    }

    /**
     * Requests a chat token from url plus getToken, with app fixed to "cemat" and a final "-". It
     * returns null on failure.
     */
    @Override
    public RawGetChatToken getChatToken(String url, long apiMeetId, String deviceId, String keyId) {
        Logger.log(LOG_TAG, "getChatToken");
        RawGetChatToken result = null;
        try {
            ApiGetChatToken api = mRestAdapter.create(ApiGetChatToken.class);
            result = api.post(url + "getToken",
                    apiMeetId, deviceId, "cemat", keyId,
                    "-").execute().body();
            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return result;
    }

    /**
     * Loads a profile by user id and code. It returns null on failure.
     */
    @Override
    public RawIndex2GetUserProfile getCodeUserProfile(long userId, String code) {
        Logger.log(LOG_TAG, "getCodeUserProfile" + code);
        RawIndex2GetUserProfile result = null;

        try {
            ApiIndex2GetUserProfile api = mRestAdapter.create(ApiIndex2GetUserProfile.class);

            result = api.getUserProfile(userId, code).execute().body();

            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return result;
    }

    /**
     * Loads one company by id. It returns null on failure.
     */
    @Override
    public RawGetCompany getCompany(long id) {
        Logger.log(LOG_TAG, "getCompany");
        RawGetCompany result = null;
        try {
            ApiGetCompany api = mRestAdapter.create(ApiGetCompany.class);
            result = api.getCompany(id).execute().body();
            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }

        return result;
    }

    /**
     * Loads a company's contacts. It returns null on failure.
     */
    @Override
    public RawGetCompanyContacts getCompanyContacts(long id) {
        Logger.log(LOG_TAG, "getCompanyContacts");

        RawGetCompanyContacts result = null;
        try {
            ApiGetCompanyContacts api = mRestAdapter.create(ApiGetCompanyContacts.class);
            result = api.getCompanyContacts(id).execute().body();
            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return result;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * Loads directory data. On failure it returns a new RawGetDirectory with RES "ERROR".
     */
    @Override
    public RawGetDirectory getDirectoryList() {
        Logger.log(LOG_TAG, "getDirectory");
        RawGetDirectory result = null;

        try {
            ApiGetDirectory api = mRestAdapter.create(ApiGetDirectory.class);
            // The same fixed comma-separated id list is requested on every call.
            result = api.getDirectory("3,4,5,7,8").execute().body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        result = new RawGetDirectory();
        result.RES = "ERROR";
        result.MESSAGE = mLastErrorMessage;
        return result;
    }

    /**
     * Loads the exhibitor list for one exposition. It returns null on failure.
     */
    @Override
    public RawGetExhibitors getExhibitors(long expoId) {
        Logger.log(LOG_TAG, "getExhibitors()");
        RawGetExhibitors result = null;
        try {
            ApiGetExhibitors api = mRestAdapter.create(ApiGetExhibitors.class);

            result = api.getExhibitors(expoId).execute().body();

            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }

        return result;
    }

    /**
     * Loads the program for an event. It returns null on failure.
     */
    @Override
    public RawGetExpoProgram getExpoProgram(long eventId) {
        Logger.log(LOG_TAG, "getExpoProgram "+eventId);

        RawGetExpoProgram result = null;
        try {

            ApiGetExpoProgram api = mRestAdapter.create(ApiGetExpoProgram.class);

            result = api.getExpoProgram(eventId).execute().body();

            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }

        return result;
    }

    /**
     * Reads the place count for a program within an exposition. On failure it returns an ERROR
     * object with the stored message.
     */
    @Override
    public RawGetExpoProgramPlaceCount getExpoProgramPlaceCount(long programId, long expoId) {
        Logger.log(LOG_TAG, "getAppointmentsUser");

        RawGetExpoProgramPlaceCount result = null;
        try {
            ApiGetExpoProgramPlaceCount api = mRestAdapter.create(ApiGetExpoProgramPlaceCount.class);
            result = api.getExpoProgramPlaceCount(programId, expoId).execute().body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        result = new RawGetExpoProgramPlaceCount();
        result.RES = "ERROR";
        result.MESSAGE = mLastErrorMessage;
        return result;

    }

    /**
     * Reads the place count for a tour. On failure it returns an ERROR object with the stored
     * message.
     */
    @Override
    public RawGetExpoToursPlaceCount getExpoToursPlaceCount(long tourId) {
        Logger.log(LOG_TAG, "getExpoToursPlaceCount");
        RawGetExpoToursPlaceCount result = null;
        try {
            ApiGetExpoToursPlaceCount api = mRestAdapter.create(ApiGetExpoToursPlaceCount.class);
            result = api.getExpoToursPlaceCount(tourId).execute().body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        result = new RawGetExpoToursPlaceCount();
        result.RES = "ERROR";
        result.MESSAGE = mLastErrorMessage;
        return result;
    }

    /**
     * Loads one exposition. On failure it returns an ERROR object with the stored message.
     */
    @Override
    public RawGetExposition getExposition(long expositionsId) {
        Logger.log(LOG_TAG, "getExposition");
        RawGetExposition result = null;
        try {
            ApiGetExposition api = mRestAdapter.create(ApiGetExposition.class);
            result = api.getExposition(expositionsId).execute().body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        result = new RawGetExposition();
        result.RES = "ERROR";
        result.MESSAGE = mLastErrorMessage;
        return result;
    }

    /**
     * Sends lat, lng and radius as strings, unparsed, to look up expositions. On failure it
     * returns an ERROR object.
     */
    @Override
    public RawGetExpositionsData getExpositionsData(String lat, String lng, String radius) {
        Logger.log(LOG_TAG, "getExpositionsData");
        RawGetExpositionsData result = null;

        try {
            ApiGetExpositionsData api = mRestAdapter.create(ApiGetExpositionsData.class);

            result = api.GetExpositionsData(lat, lng, radius).execute().body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        result = new RawGetExpositionsData();
        result.RES = "ERROR";
        result.MESSAGE = mLastErrorMessage;
        return result;
    }

    /**
     * Loads the FAQ. On failure it returns a new RawGetFaq with RES "ERROR".
     */
    @Override
    public RawGetFaq getFaq() {
        Logger.log(LOG_TAG, "getFaq");
        RawGetFaq result = null;

        try {
            ApiGetFaq getFaq = mRestAdapter.create(ApiGetFaq.class);
            result = getFaq.getFaq().execute().body();

            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        result = new RawGetFaq();
        result.RES = "ERROR";
        result.MESSAGE = mLastErrorMessage;
        return result;
    }

    /**
     * Reads one page of items by offset, exposition and type. Every failure is caught here despite
     * the throws clause, so the caller gets null.
     */
    @Override
    public RawGetItem getItem(long offset, long expo_id, String type) throws Exception {
        Logger.log(LOG_TAG, "getItem");

        RawGetItem rawApiAnswer = null;
        try {
            ApiGetItem apiNeedSignIn = mRestAdapter.create(ApiGetItem.class);
            rawApiAnswer = apiNeedSignIn.apiGetItem(offset, expo_id, type).execute().body();

            processApiAnswerError(rawApiAnswer);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return rawApiAnswer;
    }

    /**
     * Shows the last failure text from any method. It may be null, for example after an empty-body
     * failure or before any error.
     */
    @Override
    public String getLastErrorMessage() {
        return mLastErrorMessage;
    }

    /**
     * Loads a manager's meeting attachments. On failure it returns an ERROR object with the stored
     * message.
     */
    @Override
    public RawGetManagerMeetExt getManagerMeetExt(long managerId) {
        Logger.log(LOG_TAG, "getManagerMeetExt");
        RawGetManagerMeetExt result = null;

        try {
            ApiGetMeetExt apiGetMeetExt = mRestAdapter.create(ApiGetMeetExt.class);
            result = apiGetMeetExt.getManagerMeetExt(managerId).execute().body();

            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);

        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        result = new RawGetManagerMeetExt();
        result.RES = "ERROR";
        result.MESSAGE = mLastErrorMessage;
        return result;
    }

    /**
     * Loads meetings filtered by the classificators string. On failure it returns an ERROR object.
     */
    @Override
    public RawGetManagerMeets getManagerMeets(String classificators) {
        Logger.log(LOG_TAG, "getManagerMeets");
        RawGetManagerMeets result = null;

        try {
            ApiGetManagerMeets apiGetManagerMeets = mRestAdapter.create(ApiGetManagerMeets.class);
            result = apiGetManagerMeets.getManagerMeets(classificators).execute().body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        result = new RawGetManagerMeets();
        result.RES = "ERROR";
        result.MESSAGE = mLastErrorMessage;
        return result;
    }

    /**
     * Loads upcoming expositions. On failure it returns an ERROR object with the stored message.
     */
    @Override
    public RawGetNextExpositions getNextExpositions() {
        Logger.log(LOG_TAG, "getNextExpositions()");
        RawGetNextExpositions result = null;

        try {
            ApiGetNextExpositions api = mRestAdapter.create(ApiGetNextExpositions.class);

            result = api.getNextExpositions().execute().body();

            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        result = new RawGetNextExpositions();
        result.RES = "ERROR";
        result.MESSAGE = mLastErrorMessage;
        return result;
    }

    /**
     * Reads the status of a quest by its string id. On failure it returns an ERROR object.
     */
    @Override
    public RawGetQuestStatus getQuestStatus(String qid) {
        Logger.log(LOG_TAG, "getQuestStatus");
        RawGetQuestStatus result = null;

        try {
            ApiGetQuestStatus apiNeedSignIn = mRestAdapter.create(ApiGetQuestStatus.class);

            result = apiNeedSignIn.getQuestStatus(qid).execute().body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        result = new RawGetQuestStatus();
        result.RES = "ERROR";
        result.MESSAGE = mLastErrorMessage;
        return result;
    }

    /**
     * Reads quiz results for an event and plan. It returns null on failure.
     */
    @Override
    public RawGetQuizResults getQuizResults(long eventId, long planId) {
        Logger.log(LOG_TAG, "apiAddProgramQuestion");
        RawGetQuizResults result = null;
        try {
            ApiGetQuizResults api = mRestAdapter.create(ApiGetQuizResults.class);

            result = api.apiGetQuizResults(eventId, planId).execute().body();
            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }

        return result;
    }

    /**
     * Loads the survey questions for a survey, main question and main answer. On failure it
     * returns an ERROR object.
     */
    @Override
    public RawGetSurveyQuestions getSurveyQuestions(int surveyId, int mainQuestionId, int mainAnswerId) {
        Logger.log(LOG_TAG, "getSurveyQuestions");
        RawGetSurveyQuestions result = null;
        try {
            ApiGetSurveyQuestions apiGetSurveyQuestions = mRestAdapter.create(ApiGetSurveyQuestions.class);
            result = apiGetSurveyQuestions.getSurveyQuestions(surveyId, mainQuestionId, mainAnswerId).execute().body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        result = new RawGetSurveyQuestions();
        result.RES = "ERROR";
        // Unlike the other fallbacks, this one puts the error text into ERR_CODE and leaves
        // MESSAGE empty, so callers must read ERR_CODE.
        result.ERR_CODE = mLastErrorMessage;
        return result;
    }

    /**
     * Loads surveys for an exposition and user. On failure it returns an ERROR object with the
     * stored message.
     */
    @Override
    public RawGetSurveys getSurveys(int expositionId, int userId) {
        Logger.log(LOG_TAG, "getSurveys");
        RawGetSurveys result = null;
        try {
            ApiGetSurveys apiGetSurveys = mRestAdapter.create(ApiGetSurveys.class);
            result = apiGetSurveys.getSurveys(expositionId, userId).execute().body();
            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        result = new RawGetSurveys();
        result.RES = "ERROR";
        result.MESSAGE = mLastErrorMessage;

        return result;
    }

    /**
     * Starts from the shared AppSession instance and replaces it with a converted profile only
     * when RES is exactly "OK". Whatever object results then receives the current login and
     * password.
     */
    @Override
    public AppSession getUserProfile(String email) {
        Logger.log(LOG_TAG, "getUserProfile");
        AppSession result = AppSession.getInstance();
        Logger.log(LOG_TAG, "getUserProfile1");
        try {
            ApiGetUserProfile api = mRestAdapter.create(ApiGetUserProfile.class);

            RawGetUserProfile rawGetUserProfile = api.getUserProfile(email).execute().body();
            if (rawGetUserProfile != null && rawGetUserProfile.RES.equals("OK")) {
                result = rawGetUserProfile.toUserProfile();
            }
            // Runs after the conversion, so a non-OK answer throws and is caught here. The shared
            // session is then returned with only its credentials changed.
            processApiAnswerError(rawGetUserProfile);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }

        // mLogin and mPassword are null if neither initialize nor signIn has run.
        result.setLogin(mLogin);
        result.setPassword(mPassword);
        return result;
    }

    /**
     * Must run before authenticated calls. It swaps in the given context and copies credentials
     * from AppSession and language and device key from AppPrefs, overwriting the -1 device key set
     * by the constructor.
     */
    @Override
    public void initialize(Context context) {
        mContext = context;
        // Loads the stored avatar when the communicator is set up.
        new AvatarStore(mContext).load();
        AppSession userData = AppSession.getInstance();
        mLogin = userData.getLogin();
        mPassword = userData.getPassword();
        mDesiredLanguage = AppPrefs.getInstance(context).getDesiredLanguage();
        mDeviceKey = AppPrefs.getInstance(context).getDeviceKey();
    }

    /**
     * Signs in and, only on success, fetches the profile for the email returned by the server. The
     * fetched profile is discarded here, and its errors do not affect the returned true.
     */
    @Override
    public boolean logIn(String login, String password) throws Exception {
        Logger.log(LOG_TAG, "logIn");
        boolean result = signIn(login, password);
        if (result)
            getUserProfile(mEmail);
        return result;
    }

    /**
     * Asks the server to reset the password for an email. Returns true for RES exactly "OK" and
     * rethrows on failure.
     */
    @Override
    public boolean resetPassword(String email) throws Exception {
        Logger.log(LOG_TAG, "resetPass");
        boolean result = false;
        try {
            ApiResetPass apiNeedSignIn = mRestAdapter.create(ApiResetPass.class);
            RawApiAnswer rawApiAnswer = apiNeedSignIn.resetPass(email).execute().body();
            if (rawApiAnswer == null) {
                throw new NullPointerException();
            }
            if (rawApiAnswer.RES.equals("OK")) {
                result = true;
            } else {
                processApiAnswerError(rawApiAnswer);
            }
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
        return result;
    }

    /**
     * Sets an appointment's status. On failure it returns an ERROR object with the stored message.
     */
    @Override
    public RawApiAnswer setAppointmentStatus(long amId, long uId, int status) {
        Logger.log(LOG_TAG, "getAppointmentsUser");
        RawApiAnswer result = null;
        try {
            ApiSetAppointmentStatus api = mRestAdapter.create(ApiSetAppointmentStatus.class);
            result = api.apiSetAppointmentStatus(amId, uId, status).execute().body();

            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        result = new RawApiAnswer();
        result.RES = "ERROR";
        result.MESSAGE = mLastErrorMessage;
        return result;
    }

    /**
     * Marks a chat message read at url plus setRead. The target device id is sent before the
     * message id, and the last field is always "-".
     */
    @Override
    public RawApiAnswer setChatRead(String url, String messageId, String targetDevJsId) {
        Logger.log(LOG_TAG, "getChatToken");
        RawApiAnswer result = null;
        try {
            ApiSetChatRead api = mRestAdapter.create(ApiSetChatRead.class);
            result = api.post(url + "setRead",
                    RequestBody.create(String.valueOf(targetDevJsId), MediaType.parse("text/plain")),
                    RequestBody.create(String.valueOf(messageId), MediaType.parse("text/plain")),
                    RequestBody.create("-", MediaType.parse("text/plain"))).execute().body();
            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return result;
    }

    /**
     * Takes effect from the next request, because the interceptor and the multipart methods read
     * the field each time.
     */
    @Override
    public void setDeviceKey(String deviceId) {
        mDeviceKey = deviceId;
    }

    /**
     * Registers a push token for an event. Without stored credentials it returns false and sends
     * nothing.
     */
    @Override
    public boolean setDeviceToken(long eventId, String tokenID) throws Exception {

        Logger.log(LOG_TAG, "setDeviceToken");

        if ((TextUtils.isEmpty(mLogin)) || (TextUtils.isEmpty(mPassword))) {
            return false;
        }

        try {
            ApiSetDeviceToken apiSetDeviceToken = mRestAdapter.create(ApiSetDeviceToken.class);
            RawApiAnswer rawApiAnswer = apiSetDeviceToken.apiSetDeviceToken(eventId, tokenID).execute().body();

            if (rawApiAnswer == null) {
                throw new NullPointerException();
            }
            processApiAnswerError(rawApiAnswer);

            // Reaching this line means processApiAnswerError did not throw. The exact,
            // case-sensitive test still turns RES "ok" into false.
            return rawApiAnswer.RES.equals("OK");
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
    }

    /**
     * Confirms or cancels participation in a program plan, according to active. On failure it
     * returns an ERROR object.
     */
    @Override
    public RawApiAnswer setExpoProgramConfirm(long paln_id, long user_id, long active) {
        Logger.log(LOG_TAG, "setExpoProgramConfirm");

        RawApiAnswer result = null;
        try {
            ApiSetExpoProgramConfirm api = mRestAdapter.create(ApiSetExpoProgramConfirm.class);
            result = api.setExpoProgramConfirm(paln_id, user_id, active).execute().body();

            processApiAnswerError(result);
            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        result = new RawApiAnswer();
        result.RES = "ERROR";
        result.MESSAGE = mLastErrorMessage;
        return result;
    }

    /**
     * Updates a meeting's state with opened, decline and token. Returns true for RES exactly "OK"
     * and rethrows on failure.
     */
    @Override
    public boolean setMeetStatus(long meetId, long opened, String decline, String token) throws Exception {
        Logger.log(LOG_TAG, "setMeetStatus");

        boolean result = false;
        try {
            ApiSetMeetStatus apiNeedSignIn = mRestAdapter.create(ApiSetMeetStatus.class);

            RawApiAnswer rawApiAnswer = apiNeedSignIn.apiSetMeetStatus(meetId, opened, decline, token).execute().body();
            if (rawApiAnswer == null) {
                throw new NullPointerException();
            }

            processApiAnswerError(rawApiAnswer);

            result = rawApiAnswer.RES.equals("OK");
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }

        return result;
    }

    /**
     * Sends a rating and comment. There is a single catch, so a network failure stores the raw
     * exception message rather than the errorLost text before rethrowing.
     */
    @Override
    public RawApiAnswer setProgramRating(long id, long eventId, int rating, String comment) throws Exception {
        Logger.log(LOG_TAG, "setProgramRating");
        RawApiAnswer result;

        try {
            ApiSetProgramRating apiNeedSignIn = mRestAdapter.create(ApiSetProgramRating.class);

            result = apiNeedSignIn.apiSetProgramRating(id, eventId, rating, comment).execute().body();
            if (result == null) {
                throw new NullPointerException();
            }

            processApiAnswerError(result);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }

        return result;
    }

    /**
     * Checks the login against the server. On RES exactly "OK" it stores login, password and
     * returned email for all later requests.
     */
    @Override
    public boolean signIn(String login, String password) throws Exception {
        Logger.log(LOG_TAG, "signIn");

        try {
            // Cleared first so a successful sign-in leaves no earlier error behind.
            mLastErrorMessage = null;

            ApiAuth apiAuth = mRestAdapter.create(ApiAuth.class);
            RawAuth rawAuth = apiAuth.auth(login, password).execute().body();

            if (rawAuth == null) {
                throw new NullPointerException();
            }

            Logger.log(LOG_TAG, rawAuth.RES);
            boolean result = false;
            if (rawAuth.RES.equals("OK")) {
                mLogin = login;
                mPassword = password;
                mEmail = rawAuth.EMAIL;
                result = true;
            } else {
                mLastErrorMessage = rawAuth.MESSAGE;

                // RES "ok" in lower case fails the equals above but passes this test, so the
                // method returns false without throwing, with MESSAGE stored as the last error.
                if (!rawAuth.RES.equalsIgnoreCase("OK")) {
                    Logger.log(LOG_TAG, String.format("%s : %s", rawAuth.ERR_CODE, rawAuth.MESSAGE));
                    throw new Exception(rawAuth.MESSAGE);
                }
            }

            return result;
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
    }

    /**
     * Adds or removes a company favourite depending on checked. Every failure, network or server,
     * stores its raw message and rethrows.
     */
    @Override
    public RawApiAnswer updFavCompany(long id, String body, int checked) throws Exception {
        Logger.log(LOG_TAG, "updFavCompany");

        RawApiAnswer result = null;
        try {
            ApiUpdFavCompany apiNeedSignIn = mRestAdapter.create(ApiUpdFavCompany.class);

            result = apiNeedSignIn.apiUpdFavCompany(id, body, checked).execute().body();
            if (result == null) {
                throw new NullPointerException();
            }
            processApiAnswerError(result);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
        return result;
    }

    /**
     * Same as updFavCompany, for program favourites.
     */
    @Override
    public RawApiAnswer updFavProgram(long id, String body, int checked) throws Exception {
        Logger.log(LOG_TAG, "updFavProgram");

        RawApiAnswer result = null;
        try {
            ApiUpdFavProgram apiNeedSignIn = mRestAdapter.create(ApiUpdFavProgram.class);

            result = apiNeedSignIn.apiUpdFavProgram(id, body, checked).execute().body();
            if (result == null) {
                throw new NullPointerException();
            }
            processApiAnswerError(result);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
        return result;
    }

    /**
     * Uploads a new avatar as a multipart form with its own method, credential and language parts.
     * It returns null on failure. A null path makes new File throw, which is caught with that
     * message stored.
     */
    @Override
    public RawAddMeetExt updUserAvatar(String path, String body) {
        Logger.log(LOG_TAG, "updUserAvatar");
        RawAddMeetExt result = null;
        try {
            ApiUpdUserAvatar api = mRestAdapter.create(ApiUpdUserAvatar.class);

            MultipartBody.Part body1 = null;
            File file = new File(path);
            // The media type comes from getMimeType on the file name. Example: a.PNG gives png,
            // then image/png.
            body1 = MultipartBody.Part.createFormData("ufile", file.getName(), RequestBody.create(MediaType.parse(getMimeType(file.getName())), file));

            result = api.apiUpdUserAvatar(RequestBody.create(MediaType.parse("text/plain"), "upd_user_avatar"),
                    RequestBody.create(MediaType.parse("text/plain"), "2"),
                    RequestBody.create(MediaType.parse("text/plain"), "cemat"),
                    RequestBody.create(MediaType.parse("text/plain"), mLogin),
                    RequestBody.create(MediaType.parse("text/plain"), mPassword),
                    RequestBody.create(MediaType.parse("text/plain"), mDeviceKey),
                    RequestBody.create(MediaType.parse("text/plain"), mDesiredLanguage),
                    RequestBody.create(MediaType.parse("text/plain"), body),
                    body1).execute().body();
            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return result;
    }

    /**
     * Sends the session's profile fields and then uploads its new avatar. The result is true only
     * for RES exactly "OK".
     */
    @Override
    public boolean updateUserProfile(AppSession session) throws Exception {
        Logger.log(LOG_TAG, "setUserProfile");
        boolean result = false;
        try {
            ApiGetUserProfile apiGetUserProfile = mRestAdapter.create(ApiGetUserProfile.class);

            // The session's language is set to the current desired language before the request is
            // built.
            session.setLanguage(mDesiredLanguage);
            RawApiAnswer rawApiAnswer = apiGetUserProfile.setUserProfile(
                    session.getLastName(),
                    session.getFirstName(),
                    session.getSecondName(),
                    session.getMobilePhone(),
                    session.getCity(),
                    session.getCompany(),
                    session.getPost(),
                    session.getPhone(),
                    session.getWhatsapp(),
                    session.getTelegram(),
                    session.getViewContacts(),
                    session.getWebsite(),
                    session.getAboutCompany(),
                    session.getAboutMyself(),
                    session.getGenderId(),
                    session.getCountryId(),
                    session.getRegionId(),
                    session.getStaffCountId(),
                    session.getInfluenceId()
            ).execute().body();
            if (rawApiAnswer == null) {
                throw new NullPointerException();
            }
            // The avatar upload runs before the answer is checked, so it happens even when the
            // server rejected the profile. Its own failure does not throw, but it can overwrite
            // mLastErrorMessage.
            updUserAvatar(session.getNewAvatarPath(), "");
            processApiAnswerError(rawApiAnswer);
            result = rawApiAnswer.RES.equals("OK");

        } catch (IOException e) {
            mLastErrorMessage = getIOException(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
        return result;
    }

    /**
     * Same two paths as the static getMimeType, but it parses a string and uses the stored
     * context. The initial empty string is always replaced, possibly by null.
     */
    public String getMimeType(String url) {
        String type = "";
        Uri parse = Uri.parse(url);
        if (ContentResolver.SCHEME_CONTENT.equals(parse.getScheme())) {
            type = mContext.getApplicationContext().getContentResolver().getType(parse);
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }
}
