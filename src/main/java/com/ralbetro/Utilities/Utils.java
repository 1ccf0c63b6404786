/*
 * Static helpers for formatting, parsing and Android chores, mostly independent of one another.
 * They format amounts as "R$" text with comma decimals and period thousands groups, derive guess
 * variants from digit strings, and turn HTTP return codes into "Erro(code): text" messages. Other
 * helpers parse that same prefix back out, check typed dates against the clock with toasts, read
 * JSON fields with defaults, draw QR and grayscale logo bitmaps, swap fragments and clear Sugar
 * tables. The public static non-final fields are shared mutable state: the day limits drive
 * verifyInputDate and apkVersion picks the label in getAplicationVersion.
 */
package com.ralbetro.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.orm.SugarRecord;
import com.ralbetro.Objects.GuessException;
import com.ralbetro.Objects.LotteryScheduleException;
import com.ralbetro.Objects.ModalityGroup;
import com.ralbetro.Objects.ModalityOverride;
import com.ralbetro.Objects.ScheduleOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Services.PrinterService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static final int BET_REPEAT = 1;
    public static final int BET_PRIZE_RELEASE = 2;
    public static final int BET_CHECK_PRIZE = 3;
    public static final int BET_CANCEL = 0;

    public static final int COLLECT_RECEIVEMENT = 0;
    public static final int COLLECT_PAYMENT = 1;
    public static final int COLLECT_PASSAGE_RECORD = 2;
    public static final int COLLECT_COLLECTOR_EXTRACT = 3;
    public static final int COLLECT_PIX = 4;
    /**
     * Day limits read by verifyInputDate; they are non-final, so code elsewhere can change them at
     * run time and the validation follows.
     */
    public static int MAX_DAYS_RANGE = 30;
    public static int MAX_DAYS_BEFORE = 90;
    public static int MAX_DAYS_AFTER = 30;

    public static int LIMIT_CANCEL = 1;
    public static int LIMIT_REPRINT = 0;
    public static int LIMIT_BET_SUMMARY = 2;

    public static int GRUPO_DE_LOTERIA_QUINABR = 1;
    public static int GRUPO_DE_LOTERIA_SENINHA = 2;
    public static int GRUPO_DE_LOTERIA_EXT10 = 3;
    public static int GRUPO_DE_LOTERIA_EXT8;
    public static int GRUPO_DE_LOTERIA_LOTINHA = 5;
    public static int GRUPO_DE_LOTERIA_LOTOMANIA = 6;

    public static int GRUPO_DE_MODALIDADE_CENTENA = 2;
    public static int GRUPO_DE_MODALIDADE_DEZENA = 3;
    public static int GRUPO_DE_MODALIDADE_GRUPO = 4;
    public static int GRUPO_DE_MODALIDADE_PASSE = 5;
    public static int GRUPO_DE_MODALIDADE_QUINABR = 8;
    public static int GRUPO_DE_MODALIDADE_SENINHA = 9;
    public static int GRUPO_DE_MODALIDADE_LOTINHA = 11;
    public static int GRUPO_DE_MODALIDADE_LOTOMANIA = 14;
    public static int GRUPO_DE_MODALIDADE_SUPER5 = 12;

    /**
     * These numbers match the case labels in convertValeNamesByModalityFather; for example 224
     * (MILHAR_3X) maps to "V Mil 3X" there.
     */
    public static int MODALIDADE_ID_ORIGINAL_MILHAR = 1;
    public static int MODALIDADE_ID_ORIGINAL_CENTENA = 2;
    public static int MODALIDADE_ID_ORIGINAL_DEZENA = 3;
    public static int MODALIDADE_ID_ORIGINAL_DUQUE_DEZENA = 4;
    public static int MODALIDADE_ID_ORIGINAL_TERNO_DEZENA = 5;
    public static int MODALIDADE_ID_ORIGINAL_GRUPO = 6;
    public static int MODALIDADE_ID_ORIGINAL_TERNO_GRUPO = 8;
    public static int MODALIDADE_ID_ORIGINAL_PASSE_VAI_VEM = 11;
    public static int MODALIDADE_ID_ORIGINAL_PASSE_VAI = 14;
    public static int MODALIDADE_ID_ORIGINAL_MILHAR_COMB = 15;
    public static int MODALIDADE_ID_ORIGINAL_CENTENA_COMB = 16;
    public static int MODALIDADE_ID_ORIGINAL_DEZENA_COMB = 17;
    public static int MODALIDADE_ID_ORIGINAL_QUINABR = 57;
    public static int MODALIDADE_ID_ORIGINAL_SUPER_5 = 67;
    public static int MODALIDADE_ID_ORIGINAL_PASSE_COMBINADO = 97;
    public static int MODALIDADE_ID_ORIGINAL_QUININHA = 209;
    public static int MODALIDADE_ID_ORIGINAL_SENINHA = 217;
    public static int MODALIDADE_ID_ORIGINAL_MIL_E_CEN = 218;
    public static int MODALIDADE_ID_ORIGINAL_MIL_E_CEN_COMB = 219;
    public static int MODALIDADE_ID_ORIGINAL_LOTINHA = 220;
    public static int MODALIDADE_ID_ORIGINAL_MILHAR_3X = 224;
    public static int MODALIDADE_ID_ORIGINAL_MILHAR_4X = 225;
    public static int MODALIDADE_ID_ORIGINAL_CENTENA_3X = 222;
    public static int MODALIDADE_ID_ORIGINAL_CENTENA_4X = 223;
    public static int MODALIDADE_ID_ORIGINAL_QUININHA_SUPER_5 = 246;
    public static int MODALIDADE_ID_ORIGINAL_SENINHA_SUPER_6 = 245;
    public static int MODALIDADE_ID_ORIGINAL_DUQUE_GRUPO = 73;
    public static int MODALIDADE_ID_ORIGINAL_SUPERMANIA = 250;
    public static int MODALIDADE_ID_ORIGINAL_GIRO_DA_RODADA = 249;
    public static int MODALIDADE_ID_ORIGINAL_PASSE_COLOCADO = 247;


    public static int MODALIDADE_ID_ORIGINAL_LAMBADA_RP = 235;
    public static int MODALIDADE_ID_ORIGINAL_LAMBADA_CR = 236;
    public static int MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO = 238;
    public static int MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_INVERTIDO = 239;
    public static int MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_DURO = 240;

    public static int LOTERIA_ID_ORIGINAL_BR_LOTERIAS = 32;
    public static int LOTERIA_ID_QUINABR = 5;
    public static int LOTERIA_ID_ORIGINAL_LK = 3;
    public static int LOTERIA_ID_SENINHA = 4;

    public static int LOTERIA_ID_LOTINHA = 24;
    public static int LOTERIA_ID_LOTOMANIA = 37;
    /**
     * getCorrectedRequestMessage compares the running SDK against the Android 6 value; the Android
     * 12 value is only declared here.
     */
    public static int VERSION_SDK_ANDROID_6 = Build.VERSION_CODES.M;
    public static int VERSION_SDK_ANDROID_12 = Build.VERSION_CODES.S;
    public static int USER_MODE_FRANCA = 4;
    public static int USER_MODE_PARAIBANAS = 5;

    /**
     * Chooses which version label string getAplicationVersion starts with.
     */
    public static boolean apkVersion = true;
    public static boolean flagStopMenu = false;

    /**
     * Builds init followed by " R$ " and the amount with two decimals, a comma decimal mark and
     * period thousands groups. Trace for 1234.5 with bigSpace 0: the format gives " R$ 1234,50",
     * and the loop walks left from the '4' and inserts a period before the '2', giving " R$
     * 1.234,50".
     */
    public static String labelConcatMoneyValue(String init, double value, int bigSpace) {
        // A positive bigSpace becomes the field width of the number, so bigSpace 8 with 5.0 gives
        // " R$     5,00"; zero or less uses no width. The replace turns a period decimal mark into
        // a comma, and the grouping loop below relies on that comma.
        String result = String.format(" R$ %" + (bigSpace > 0 ? String.valueOf(bigSpace) : "") + ".2f", value)
                .replace('.', ',');
        // Only amounts above 999.9999999 get grouped; negative amounts never do, because they fail
        // this test.
        if (value > 999.9999999) {
            int count = 0;
            int i = result.indexOf(',') - 1;
            for (; i > 0; i--) {

                // The walk stops at the first space, either padding from bigSpace or the space
                // after "R$", so separators are never placed inside the prefix.
                if (result.charAt(i) == ' ') {
                    break;
                }

                // After three digits have been counted, i is moved back onto the digit just
                // counted and a period is inserted before it. count then restarts, so 1234567
                // becomes 1.234.567.
                if (count == 3) {
                    i++;
                    result = result.substring(0, i).concat(".").concat(result.substring(i));
                    count = 0;
                } else {
                    count++;
                }

            }
        }
        return init.concat(result);
    }

    /**
     * Formats with six decimals, then drops trailing zeros but keeps at least two decimals, then
     * groups thousands the same way as labelConcatMoneyValue. The result has no leading space and
     * no field width.
     */
    public static String moneyValue(double value) {
        String result = "R$ ".concat(String.format("%.6f", value)).replace('.', ',');
        // floatingDigits ends as the index of the last non-zero decimal. For "R$ 12,250000" (comma
        // at 5) that is 7, and after the ++ below the cut gives "R$ 12,25". For 12.125 the result
        // is "R$ 12,125".
        int floatingDigits = (result.indexOf(',') + 1);
        for (int i = (result.indexOf(',') + 1); i < result.length(); i++) {
            if (result.charAt(i) != '0') {
                floatingDigits = i;
            }
        }
        // Equality means either no decimal is non-zero or only the first one is. Adding 2 keeps
        // two decimals, so 12 gives "R$ 12,00" and 12.5 gives "R$ 12,50".
        if (floatingDigits == (result.indexOf(',') + 1)) {
            floatingDigits += 2;
        } else {
            floatingDigits++;
        }
        result = result.substring(0, floatingDigits);
        // Same grouping walk as labelConcatMoneyValue; here it stops at the space after "R$", so
        // 1234.5 gives "R$ 1.234,50".
        if (value > 999.9999999) {
            int count = 0;
            int i = result.indexOf(',') - 1;
            for (; i > 0; i--) {

                if (result.charAt(i) == ' ') {
                    break;
                }

                if (count == 3) {
                    i++;
                    result = result.substring(0, i).concat(".").concat(result.substring(i));
                    count = 0;
                } else {
                    count++;
                }

            }
        }
        return result;
    }

    /**
     * Formats the number straight after init, with no "R$" and no period-to-comma replace, so the
     * decimal mark is whatever the default locale produces.
     */
    public static String labelConcatMoneyValueShort(String init, double value, int bigSpace) {
        String result = init.concat(String.format("%" + (bigSpace > 0 ? String.valueOf(bigSpace) : "") + ".2f", value));
        if (value > 999.9999999) {
            int count = 0;
            // The walk starts from the first comma anywhere in init plus the number. When there is
            // no comma, indexOf gives -1, i starts at -2, and the loop does not run.
            int i = result.indexOf(',') - 1;
            for (; i > 0; i--) {

                if (result.charAt(i) == ' ') {
                    break;
                }

                if (count == 3) {
                    i++;
                    result = result.substring(0, i).concat(".").concat(result.substring(i));
                    count = 0;
                } else {
                    count++;
                }

            }
        }
        return result;
    }

    /**
     * Keeps the text before the first ':' and removes every "- ", so "PT - 11:20" becomes "PT 11".
     * A name with no ':' is kept whole, minus its "- " pieces.
     */
    public static String sanitizeScheduleName(String scheduleName) {
        return scheduleName.split(":")[0].replace("- ", "");
    }

    /**
     * Selects the conversion done by getValidGuessFromGuess. The SERIE_FECHADA kinds expand a
     * group number into the list of numbers it covers.
     */
    public enum TransformationType {
        TRANSFORMAR_EM_GRUPO,
        TRANSFORMAR_EM_CENTENA,
        TRANSFORMAR_EM_DEZENA,
        //Duque de Grupo deve ser GrupoInicial-GrupoFinal, Ex. 10-16
        TRANSFORMAR_EM_DUQUE_DE_GRUPO,
        //Duque de Dezena deve ser DezenaInicial-DezenaFinal, Ex. 01-08
        TRANSFORMAR_EM_DUQUE_DE_DEZENA,
        TRANSFORMAR_EM_MILHAR_SERIE_FECHADA,
        TRANSFORMAR_EM_CENTENA_SERIE_FECHADA,
        TRANSFORMAR_EM_DEZENA_SERIE_FECHADA
    }

    /**
     * Drops the last five characters and appends '-'. A 10-character string keeps its first five
     * plus "-". Null input, or input of five characters or fewer, gives an empty string.
     */
    public static String sanitizeDate(String date) {
        return date != null && date.length() > 5 ? date.substring(0, date.length() - 5) + "-" : "";
    }

    /**
     * getValidGuessFromGuess only tests for LEFT; CENTER and RIGTH both take the right-hand
     * digits.
     */
    public enum Position {LEFT, CENTER, RIGTH}

    /**
     * Returns the converted guess as text, using itself recursively for the compound kinds.
     * Multi-value results are comma-separated with no trailing comma. Non-numeric text where a
     * number is parsed throws NumberFormatException. A guess too short for a substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String getValidGuessFromGuess(String palpite, TransformationType transformationType, Position position) {
        String save = "";
        switch (transformationType) {
            case TRANSFORMAR_EM_GRUPO:
                // The group is the two-digit number divided by four, rounded up, with 00 mapped to
                // 25. From "1234" with RIGTH, 34 gives 8 plus 1 = "09"; 04 gives "01"; 97 gives
                // "25".
                int zeroToOneHundred = Integer.valueOf(getValidGuessFromGuess(palpite, TransformationType.TRANSFORMAR_EM_DEZENA, position));
                int calcAux;
                if (zeroToOneHundred == 0) {
                    calcAux = 25;
                } else {
                    calcAux = (zeroToOneHundred / 4) + (((zeroToOneHundred % 4) == 0) ? 0 : 1);
                }
                save = String.format("%02d", calcAux);
                break;
            case TRANSFORMAR_EM_CENTENA:
                // Last three characters, so "1234" gives "234".
                save = palpite.substring(palpite.length() - 3);
                break;
            case TRANSFORMAR_EM_DEZENA:
                // LEFT keeps everything except the last two characters, so "1234" gives "12"; any
                // other position keeps the last two, giving "34".
                if (position == Position.LEFT) {
                    save = palpite.substring(0, palpite.length() - 2);
                } else {
                    save = palpite.substring(palpite.length() - 2);
                }
                break;
            case TRANSFORMAR_EM_DUQUE_DE_GRUPO:
                // Groups of the left and right pairs joined by '-', so "1234" gives "03-09". The
                // DEZENA variant below gives "12-34".
                save = getValidGuessFromGuess(palpite, Utils.TransformationType.TRANSFORMAR_EM_GRUPO, Utils.Position.LEFT).concat("-")
                        .concat(getValidGuessFromGuess(palpite, Utils.TransformationType.TRANSFORMAR_EM_GRUPO, Utils.Position.RIGTH));
                break;
            case TRANSFORMAR_EM_DUQUE_DE_DEZENA:
                save = getValidGuessFromGuess(palpite, Utils.TransformationType.TRANSFORMAR_EM_DEZENA, Utils.Position.LEFT).concat("-")
                        .concat(getValidGuessFromGuess(palpite, Utils.TransformationType.TRANSFORMAR_EM_DEZENA, Utils.Position.RIGTH));
                break;
            case TRANSFORMAR_EM_DEZENA_SERIE_FECHADA:
                // Group g covers the four numbers (g-1)*4+1 to (g-1)*4+4, taken mod 100. Group 1
                // gives "01,02,03,04" and group 25 gives "97,98,99,00".
                for (int i = 1; i <= 4; i++) {
                    save = save.concat(String.format("%02d", ((Integer.parseInt(palpite) - 1) * 4 + i) % 100)).concat(",");
                }
                save = save.substring(0, save.length() - 1);
                break;
            case TRANSFORMAR_EM_MILHAR_SERIE_FECHADA:
                // Expects two groups joined by '-'; without a '-', index 1 throws
                // ArrayIndexOutOfBoundsException. The 4×4 cross product yields 16 four-digit
                // numbers, led by the left group, so "01-25" starts "0197,0198,0199,0100,0297".
                String[] tripletoDuplet = palpite.split("-");
                String[] ordered0To99 = getValidGuessFromGuess(tripletoDuplet[0], Utils.TransformationType.TRANSFORMAR_EM_DEZENA_SERIE_FECHADA, Utils.Position.LEFT).split(",");
                String[] ordered0To99_2 = getValidGuessFromGuess(tripletoDuplet[1], Utils.TransformationType.TRANSFORMAR_EM_DEZENA_SERIE_FECHADA, Utils.Position.LEFT).split(",");
                for (int i = 0; i < ordered0To99.length; i++) {
                    for (int j = 0; j < ordered0To99_2.length; j++) {
                        save = save.concat(ordered0To99[i] + ordered0To99_2[j]).concat(",");
                    }
                }
                save = save.substring(0, save.length() - 1);
                break;
            case TRANSFORMAR_EM_CENTENA_SERIE_FECHADA:
                // Takes the 16-number series built above and keeps the last three digits of each,
                // so "01-25" starts "197,198,199,100,297".
                String[] ordered1000to9999 = getValidGuessFromGuess(palpite, Utils.TransformationType.TRANSFORMAR_EM_MILHAR_SERIE_FECHADA, Utils.Position.LEFT).split(",");
                for (String s : ordered1000to9999) {
                    String value = getValidGuessFromGuess(s, TransformationType.TRANSFORMAR_EM_CENTENA, Position.LEFT);
                    save = save.concat(value).concat(",");
                }
                save = save.substring(0, save.length() - 1);
                break;
        }
        Log.e("palpites:", save);
        return save;
    }

    /**
     * Copies the whole stream into memory in 8 KB reads until read returns -1. It does not close
     * the stream, so closing stays with the caller.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] chunk = new byte[8 * 1024]; // 8 KB chunk
        int bytesRead;
        while ((bytesRead = inputStream.read(chunk)) != -1) {
            byteArrayOutputStream.write(chunk, 0, bytesRead);
        }
        // Decoding happens once over all bytes, so a multi-byte UTF-8 character split across two
        // reads still decodes correctly.
        return byteArrayOutputStream.toString(StandardCharsets.UTF_8.name());
    }

    /**
     * Encodes textValue as a size×size QR code. Set modules are drawn in the black color resource;
     * the rest use the refund background color when isRefund is true, otherwise white.
     * WriterException from the encoder propagates to the caller.
     */
    public static Bitmap textToImageEncode(String textValue, int size, boolean isRefund, Context context) throws WriterException {
        BitMatrix bitMatrix;


        try {
            bitMatrix = new MultiFormatWriter().encode(
                    textValue, BarcodeFormat.QR_CODE,
                    size, size, null);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the encoder is turned into a null return, so
            // callers must check for null.
            return null;

        }

        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {
                // Pixels are filled row-major with row width bitMatrixWidth, so index y*width+x
                // matches the layout setPixels expects.
                pixels[offset + x] = bitMatrix.get(x, y) ? context.getResources().getColor(R.color.colorBlack) : (isRefund ? context.getResources().getColor(R.color.colorBackGroudPoule) : context.getResources().getColor(R.color.colorWhite));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);
        // setPixels reads rows with stride size, which lines up with the fill above only while the
        // matrix width equals the requested size.
        bitmap.setPixels(pixels, 0, size, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    public static void showLongLog(String message) {
        int maxLogSize = 2000;
        // The loop runs length/2000 + 1 times, and end is clamped to the length. A 4500-character
        // message logs 0–2000, 2000–4000 and 4000–4500. A message of exactly 4000 characters ends
        // with an empty slice, and an empty message logs a single empty line.
        for (int i = 0, index = 1; i <= message.length() / maxLogSize; i++, index++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > message.length() ? message.length() : end;
            Log.e("Line " + index, message.substring(start, end));
        }
    }

    /**
     * Replaces whatever is in container_home with newFragment. Committing after the state is saved
     * throws IllegalStateException, so in that case the transaction is deferred.
     */
    public static void replaceFragment(FragmentManager fragmentManager, Fragment newFragment) {
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            // If the State is saved, wait until the next execution cycle
            Handler handler = new Handler(Looper.getMainLooper());
            // The posted task runs later on the main thread and uses commitAllowingStateLoss, so
            // it cannot throw even if the state is still saved. A null manager makes the task do
            // nothing.
            handler.post(() -> {
                if (fragmentManager != null) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container_home, newFragment)
                            .commitAllowingStateLoss();
                }
            });
        } else {
            // Perform the fragment transaction immediately if the state is not saved
            fragmentManager.beginTransaction()
                    .replace(R.id.container_home, newFragment)
                    .commit();
        }
    }

    /**
     * Deletes every row of the override, exception and group tables. Terminal rows are deleted
     * only when dropTerminal is true, so a terminal record can survive a reset.
     */
    public static void clearAllTables(boolean dropTerminal) {

        if (dropTerminal) {
            SugarRecord.deleteAll(Terminal.class);

        }
        SugarRecord.deleteAll(ScheduleOverride.class);
        SugarRecord.deleteAll(LotteryScheduleException.class);
        SugarRecord.deleteAll(ModalityOverride.class);
        SugarRecord.deleteAll(ModalityGroup.class);
        SugarRecord.deleteAll(GuessException.class);

    }

    /**
     * NFD splits accented letters into base letter plus combining mark, and the regex then removes
     * every non-ASCII code point, so "ção" becomes "cao". Non-ASCII characters with no ASCII base
     * are removed entirely.
     */
    public static String removeSpecialCharacters(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * Sets the title to "v" + versionName + " - " + title. If the package lookup fails, the title
     * is left unchanged.
     */
    public static void setAplicationTitle(Activity activity, String title) {

        try {
            activity.setTitle("v".concat(activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES).versionName).concat(" - ").concat(title));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the label chosen by apkVersion, a space, and the package versionName.
     */
    public static String getAplicationVersion(Context context) {

        String app_version = "";
        if (apkVersion) {

            app_version = context.getString(R.string.apk_label_version);
        } else {

            app_version = context.getString(R.string.app_label_version);
        }
        try {
            app_version = app_version.concat(" ".concat(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On lookup failure the result is null, not the bare label.
            app_version = null;
        }
        return app_version;
    }

    /**
     * Only on SDK 23 (Android 6) and lower, every space becomes '+'; newer versions get the text
     * unchanged.
     */
    public static String getCorrectedRequestMessage(String request) {
        if (Build.VERSION.SDK_INT <= VERSION_SDK_ANDROID_6) {
            request = request.replace(' ', '+');

        }
        return request;
    }

    /**
     * Turns an HTTP or internal status into user text. A 2xx code gives "Sucesso"; anything else
     * starts with "Erro(code): ", a prefix that getCodeByErrorMessage, showHttpErrorMessage and
     * getHttpErrorMessageToSendLog all depend on.
     */
    public static String getReturnCodeMessage(int returnCode, String buffer) {
        Log.e("Return Code", returnCode + "");
        String errorMessage;
        if (returnCode >= 200 && returnCode <= 299) {
            errorMessage = "Sucesso";
        } else {
            errorMessage = "Erro(" + returnCode + "): ";
            // With an empty body, fixed texts are used for known codes, including the negative
            // internal ones such as -100. A null buffer throws NullPointerException here.
            if (buffer.isEmpty()) {
                if (returnCode == 403) {
                    errorMessage = errorMessage.concat("Terminal sem premissão para executar consulta.");
                } else if (returnCode == 401) {
                    errorMessage = errorMessage.concat("Não foi possível altenticar este terminal.");
                } else if (returnCode == 422) {
                    errorMessage = errorMessage.concat("Não foi possível executar a comando.");
                } else if (returnCode == 500) {
                    errorMessage = errorMessage.concat("Erro interno, Por favor relatar ao suporte!");
                } else if (returnCode == -100) {
                    errorMessage = errorMessage.concat("Erro ao criar conexão, verifique a conexão do aparelho!");
                } else if (returnCode == -102) {
                    errorMessage = errorMessage.concat("Erro ao gerar objeto de atualização/criação!");
                } else if (returnCode == -103) {
                    errorMessage = errorMessage.concat("Erro ao pegar id de caixa do revendedor responsável!");
                } else {
                    errorMessage = errorMessage.concat("Erro(" + returnCode + ") não mapeado, Por favor relatar ao suporte!");
                }


            } else {
                try {
                    // Prefers the "detail" of the first entry in an "errors" array, otherwise an
                    // "error" string. If neither is present, the bare prefix such as "Erro(404): "
                    // is returned.
                    JSONObject jsonError = new JSONObject(buffer);
                    if (!jsonError.isNull("errors")) {
                        jsonError = jsonError.getJSONArray("errors").getJSONObject(0);
                        if (!jsonError.isNull("detail") && !jsonError.getString("detail").isEmpty()) {
                            errorMessage = errorMessage.concat(jsonError.getString("detail"));
                        }
                    } else if (!jsonError.isNull("error") && !jsonError.getString("error").isEmpty()) {
                        errorMessage = errorMessage.concat("Erro(" + returnCode + ") " + jsonError.getString("error"));
                    }

                } catch (JSONException e) {
                    // Also reached when "errors" is an empty array, because getJSONObject(0)
                    // throws.
                    errorMessage = errorMessage.concat("Erro(" + returnCode + ") não mapeado, Por favor relatar ao suporte!");
                    e.printStackTrace();
                }
            }
        }
        return errorMessage;
    }


    /**
     * Parses the number between the first '(' and the first ')', so "Erro(404): x" gives 404 and
     * "Erro(-100): x" gives -100. "Sucesso" has no parentheses, and substring(0, -1) then throws
     * StringIndexOutOfBoundsException.
     */
    public static int getCodeByErrorMessage(String errorMessage) {
        String errorCodeString = errorMessage.substring(errorMessage.indexOf("(") + 1, errorMessage.indexOf(")"));
        Log.e("Error Code", errorCodeString);
        return Integer.parseInt(errorCodeString);
    }


    /**
     * Returns true when the typed date is accepted; on each rejection it shows a short toast and
     * returns false. The day counts come from ClockService. Past queries allow up to
     * MAX_DAYS_BEFORE days (more is rejected). Range queries allow up to MAX_DAYS_RANGE, with no
     * check for future dates. Future dates are rejected from MAX_DAYS_AFTER days on (≥).
     */
    public static boolean verifyInputDate(Context context, String dateString, boolean lessThatToday, boolean rangeDate) {
        // Any '_' in the text counts as an incomplete date, before any parsing is tried.
        if (dateString.contains("_")) {
            Toast.makeText(context, "Data incompleta", Toast.LENGTH_SHORT).show();
            return false;
        } else if (ClockService.isDateValid(dateString)) {
            Date date = ClockService.getFormattedDrawDate(dateString);
            Log.e("Date", ClockService.getFormattedDate(date));
            if (lessThatToday) {
                if (!rangeDate) {
                    // Rejects future dates before the age limit is checked, so a future date
                    // always gets the "posterior" message.
                    if (date.after(ClockService.getClock())) {
                        Toast.makeText(context, "Data posterior a data atual", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (ClockService.getDifferenceInDays(date, ClockService.getClock()) > MAX_DAYS_BEFORE) {
                        Toast.makeText(context, "Data limite para consulta é " + ClockService.getFormattedDate(ClockService.getDateIncrementDays(-1 * MAX_DAYS_BEFORE)), Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    // In range mode only the distance is tested; the date is not compared against
                    // today.
                    if (ClockService.getDifferenceInDays(date, ClockService.getClock()) > MAX_DAYS_RANGE) {
                        Toast.makeText(context, "Data limite para  consulta com intervalo é " + ClockService.getFormattedDate(ClockService.getDateIncrementDays(-1 * MAX_DAYS_RANGE)), Toast.LENGTH_SHORT).show();

                        return false;
                    } else {
                        return true;
                    }
                }
            } else {
                Log.e("Diferença", ClockService.getDifferenceInDays(ClockService.getClock(), date) + "");
                // Dates before the clock are rejected first; the toast for the limit shows today
                // plus MAX_DAYS_AFTER.
                if (date.before(ClockService.getClock())) {
                    Toast.makeText(context, "Data anterior a data atual", Toast.LENGTH_SHORT).show();
                    return false;
                } else if ((ClockService.getDifferenceInDays(ClockService.getClock(), date)) >= MAX_DAYS_AFTER) {
                    Toast.makeText(context, "Data limite para consulta é " + ClockService.getFormattedDate(ClockService.getDateIncrementDays(MAX_DAYS_AFTER)), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            Toast.makeText(context, "Data inválida", Toast.LENGTH_SHORT).show();
            return false;
        }

    }


    /**
     * Shows the message after removing its first 11 characters, the length of a prefix with a
     * three-character code such as "Erro(404): ". With "Erro(-100): " one leading space is left. A
     * message shorter than 11 characters, such as "Sucesso", throws.
     */
    public static void showHttpErrorMessage(Context context, String errorMessage) {
        Toast.makeText(context, errorMessage.substring("Erro(000): ".length()), Toast.LENGTH_LONG).show();
    }

    public static String getHttpErrorMessageToSendLog(String errorMessage) {
        // Messages containing "Erro" are sent as "0:<text without prefix>+@"; anything else is
        // sent as "1:+@".
        // An empty text, left by a request that threw, is sent as "0:+@".
        if (errorMessage.isEmpty() || errorMessage.contains("Erro")) {
            // "Erro(404): Falha" gives "0:Falha+@". For a four-character code the cut leaves the
            // prefix's trailing space, so "Erro(-100): X" gives "0: X+@".
            return "0:" + (errorMessage.isEmpty() ? "" : errorMessage.substring("Erro(000): ".length())) + "+@";
        } else {
            return "1:+@";
        }
    }

    /**
     * Builds "<placing name>:  <value>  <group padded to two digits>  <group name>  " from one
     * result object, logging each field as it is read.
     */
    public static String getPlacingLabel(JSONObject result) {
        String lb = "";
        try {
            Log.e("name", result.getJSONObject("lottery_placing").getString("name"));
            lb = lb.concat(result.getJSONObject("lottery_placing").getString("name") + ":  ");
            Log.e("value", result.getString("value"));
            lb = lb.concat(result.getString("value") + "  ");
            Log.e("placing_group_value", result.getString("placing_group_value"));
            // Pads a single-digit group with a leading zero, so "7" becomes "07". A non-numeric
            // placing_group_value throws NumberFormatException, which this method does not catch.
            if (Integer.parseInt(result.getString("placing_group_value")) < 10) {
                lb = lb.concat("0");
            }
            lb = lb.concat(result.getString("placing_group_value") + "  ");
            Log.e("placing_group_name", result.getString("placing_group_name"));
            lb = lb.concat(result.getString("placing_group_name") + "  ");
        } catch (JSONException e) {
            // A missing field stops the build, and the label assembled so far is returned.
            e.printStackTrace();
        }
        return lb;
    }

    /**
     * Pads init with spaces so that init, the money text and complement together fill 32
     * characters, which right-aligns the amount. For "Total" (5), value 10 (" R$ 10,00", 9) and
     * complement "", 18 spaces are added. Input already 32 characters or longer gets no padding.
     */
    public static String getLabelLeftValueRigth(String init, double rigthValue, String complement) {
        String l = init;
        while (l.length() + Utils.labelConcatMoneyValue("", rigthValue, 0).length() + complement.length() < 32) {
            l = l.concat(" ");
        }
        return l.concat(Utils.labelConcatMoneyValue("", rigthValue, 0) + complement);
    }

    /**
     * Installs a TLS SSLContext as the process-wide default factory, so every HttpsURLConnection
     * created afterwards uses it.
     */
    public static void disableSSLCertificateChecking() {
        try {

            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults. If either
            // exception occurs, the earlier default factory stays in place.
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps a parent modality code to a short "V" label. Codes not listed are looked up through
     * ModalityOverride instead.
     */
    public static String convertValeNamesByModalityFather(int modalityFatherCode) {
        switch (modalityFatherCode) {
            case 1:
                return "V Mil";
            case 2:
                return "V Cen";
            case 3:
                return "V Dez";
            case 4:
                return "V Du Dez";
            case 5:
                return "V Ter Dez";
            case 6:
                return "V Gru";
            case 8:
                return "V Ter Gru";
            case 11:
                return "V PVV";
            case 14:
                return "V PV";
            case 15:
                return "V Mil Comb";
            case 16:
                return "V Cen Comb";
            case 17:
                return "V Dez Comb";
            case 97:
                return "V P Comb";
            case 222:
                return "V Cen 3X";
            case 223:
                return "V Cen 4X";
            case 224:
                return "V Mil 3X";
            case 225:
                return "V Mil 4X";
            case 218:
                return "V Mil Cen";
            case 219:
                return "V Mil Cen Comb";
            case 235:
                return "V Lamb RP";
            case 236:
                return "V Lamb CR";
            case 73:
                return "V Du Gru";
            default:
                // Anything the switch does not list, including codes defined only on the server,
                // is resolved from stored ModalityOverride data, so the result depends on what is
                // in that table.
                return ModalityOverride.getLabelAllModalitiesByIdModalityFather(modalityFatherCode);


        }
    }

    /**
     * Removes every "Premio" substring but leaves the spaces around it, so "1 Premio" becomes "1
     * ".
     */
    public static String sanitizeModalityPlacingForVale(String valeName) {
        return valeName.replace("Premio", "");
    }

    /**
     * Needs PrinterService to hold an activity already, because the host string resource is read
     * through it.
     */
    public static String getHostUrl() {
        return PrinterService.getActivity().getString(R.string.host_api);
    }

    /**
     * Reads an int from a JSONObject, or from an element of a JSONArray when key is an index
     * string. defaultValue is returned when the key is missing or null, the index is out of range,
     * the element is not an object, or a JSONException occurs.
     */
    public static int getIntFromJson(Object jsonContainer, String key, String secondKey, int defaultValue) {
        try {
            if (jsonContainer instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) jsonContainer;

                if (secondKey != null) {
                    // With secondKey, the value is read from the nested object under key. A
                    // missing nested object or field throws JSONException and yields the default.
                    return jsonObject.getJSONObject(key).getInt(secondKey);
                } else if (!jsonObject.isNull(key)) {
                    return jsonObject.getInt(key);
                }

            } else if (jsonContainer instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) jsonContainer;
                // A non-numeric key for an array throws NumberFormatException, which this method
                // does not catch, unlike getStringFromJson.
                int index = Integer.parseInt(key);
                if (index >= 0 && index < jsonArray.length()) {
                    JSONObject jsonObject = jsonArray.optJSONObject(index);
                    if (jsonObject != null && secondKey != null) {
                        return jsonObject.getInt(secondKey);
                    } else if (jsonObject != null) {
                        // With no secondKey, the index text itself is used as the field name, so
                        // key "0" reads field "0" of element 0.
                        return jsonObject.getInt(key);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }


    /**
     * Same lookup rules as getIntFromJson, but a non-numeric array index also returns
     * defaultValue. For [{"n":"x"}] with key "0" and secondKey "n" the result is "x".
     */
    public static String getStringFromJson(Object jsonContainer, String key, String secondKey, String defaultValue) {
        try {
            if (jsonContainer instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) jsonContainer;

                if (secondKey != null) {
                    return jsonObject.getJSONObject(key).getString(secondKey);
                } else if (!jsonObject.isNull(key)) {
                    return jsonObject.getString(key);
                }
            } else if (jsonContainer instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) jsonContainer;
                int index = Integer.parseInt(key);
                if (index >= 0 && index < jsonArray.length()) {
                    JSONObject jsonObject = jsonArray.optJSONObject(index);
                    if (jsonObject != null && secondKey != null) {
                        return jsonObject.getString(secondKey);
                    } else if (jsonObject != null && !jsonObject.isNull(key)) {
                        return jsonObject.getString(key);
                    }
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }


    /**
     * Only the nested path swallows JSONException. With no secondKey, a present value that is not
     * numeric throws out of the method, and a missing or null key gives defaultValue.
     */
    public static double getDoubleFromJson(JSONObject jsonObject, String key, String secondKey, double defaultValue) throws JSONException {
        if (secondKey != null) {
            try {
                return jsonObject.getJSONObject(key).getDouble(secondKey);
            } catch (JSONException e) {
                e.printStackTrace();
                return defaultValue;
            }
        } else if (!jsonObject.isNull(key)) {
            return jsonObject.getDouble(key);
        }
        return defaultValue;
    }

    /**
     * Only a JSONObject is read. Arrays, other types, missing or null keys and unconvertible
     * values all fall through to defaultValue.
     */
    public static boolean getBooleanFromJson(Object jsonContainer, String key, boolean defaultValue) {
        try {
            if (jsonContainer instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) jsonContainer;

                if (!jsonObject.isNull(key)) {
                    return jsonObject.getBoolean(key);
                }
            } else if (jsonContainer instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) jsonContainer;

            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        // Runs on every fallback path, so each default result is logged under the key as tag.
        Log.e(key, "Null");
        return defaultValue;
    }



    /**
     * Returns the logo path saved under "fileNameLogo" in "app_prefs", or null when none was ever
     * stored.
     */
    public static String getFileNameLogo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        return prefs.getString("fileNameLogo", null);
    }

    /**
     * Loads the stored logo, converts it to gray and scales it. It returns null when no path is
     * stored or the file does not exist.
     */
    public static Bitmap transformAndGetLogo(Context context, Boolean transparentWhite) {
        String fileNameLogo = getFileNameLogo(context);
        if (fileNameLogo != null) {
            File file = new File(fileNameLogo);
            if (file.exists()) {
                // Carregar a imagem como bitmap
                Bitmap originalBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                // Converter a imagem para tons de cinza
                int width = originalBitmap.getWidth();
                int height = originalBitmap.getHeight();

                Bitmap bwTransparentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int pixel = originalBitmap.getPixel(x, y);
                        int red = Color.red(pixel);
                        int green = Color.green(pixel);
                        int blue = Color.blue(pixel);

                        // Converter para tons de cinza usando um algoritmo específico
                        int gray = (int) (red * 0.299 + green * 0.587 + blue * 0.114);

                        // gray is the weighted sum 0.299·R + 0.587·G + 0.114·B, truncated, so pure
                        // red gives 76 and white gives 255. When transparentWhite is true, only
                        // values above 240 become fully transparent: 255 does, 240 stays opaque
                        // gray.
                        if (transparentWhite) {

                            if (gray > 240) {
                                bwTransparentBitmap.setPixel(x, y, Color.TRANSPARENT);
                            } else {
                                bwTransparentBitmap.setPixel(x, y, Color.rgb(gray, gray, gray));
                            }

                        } else {
                            bwTransparentBitmap.setPixel(x, y, Color.rgb(gray, gray, gray));
                        }
                    }
                }

                // The output is always 752×398 whatever the source size, so the aspect ratio is
                // not preserved.
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bwTransparentBitmap, 752, 398, true);
                return resizedBitmap;
            }
        }
        return null;
    }
    /**
     * Shared formatter with thousands groups of three and exactly two decimals, using the default
     * locale's symbols. Under a comma-decimal locale, 1234.5 formats as "1.234,50".
     */
    public static DecimalFormat valueDecimalFormat = new DecimalFormat("#####,##0.00");
}
