/*
 * Interprets each decoded text by trying the activity's patterns in a fixed order and turning a
 * match into the activity's result. Diagram share, question and company links set numeric extras
 * and finish right away. For CODE: and UID: payloads, contents is replaced by the captured value,
 * and the value goes through the later checks. An exdc link is accepted only when its ecdr part
 * matches a derived hash. Any text that reaches the end without an exdc match is returned as a
 * plain barcode, together with a photo of the current frame.
 */
package com.dranomex.cemat_russia;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import logging.Logger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.List;
import java.util.regex.Matcher;

class ScanCallback implements BarcodeCallback {

    /**
     * Gives access to the activity's patterns and its result and finish methods.
     */
    final ReadQRActivity activity;

    ScanCallback(ReadQRActivity _activity) {
        activity = _activity;
    }

    @Override
    public void possibleResultPoints(List list) {}

    @Override
    public void barcodeResult(BarcodeResult result) {
        String contents = result.getText();
        // Texts that are null or shorter than 3 characters are ignored silently, and continuous
        // scanning keeps running.
        if (contents != null && contents.length() != 0 && contents.length() >= 3)
        {

            // Over 4096 characters, the code is rejected without matching any pattern; the toast
            // is posted to the main looper so it shows on the UI thread, and the screen stays
            // open.
            if (contents.length() > 4096) {
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(activity, activity.getResources().getString(R.string.qr_code_error), Toast.LENGTH_LONG).show());
                return;
            }


            // Parse errors are swallowed, so a link with an empty from= value falls through to the
            // next pattern.
            try {
                Matcher diagramMatches = activity.diagramPattern.matcher(contents);
                if (diagramMatches.find() && diagramMatches.groupCount() > 0) {
                    String expoId = diagramMatches.group(1);
                    String fromId = diagramMatches.group(2);
                    Intent returnIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putLong("mapExpoId", Long.parseLong(expoId));
                    bundle.putLong("mapFromId", Long.parseLong(fromId));
                    returnIntent.putExtras(bundle);
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();
                    return;
                }
            }
            catch( Exception e) {
            }


            // An empty questid value makes Long.parseLong throw; the error is swallowed and the
            // next pattern is tried.
            try {
                Matcher questMatches = activity.questPattern.matcher(contents);
                if (questMatches.find() && questMatches.groupCount() > 0) {
                    String questionId = questMatches.group(1);
                    Intent returnIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putLong("questionId", Long.parseLong(questionId));
                    returnIntent.putExtras(bundle);
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();
                    return;
                }
            } catch (Exception e) {
            }

            try {
                // This branch does not return: "CODE:AB12-XY" turns contents into "AB12", and the
                // UID, company and exdc checks and the final branch then run on "AB12".
                Matcher codeMatches = activity.codePattern.matcher(contents);
                if (codeMatches.find() && codeMatches.groupCount() > 0) {
                    contents = codeMatches.group(1);
                    activity.capturePhotoWithBarcode(contents);
                    activity.returnBarcode(contents);
                }
            } catch (Exception e) {
            }

            try {
                // Like the CODE: branch, this branch continues with contents reduced to the UID
                // value.
                Matcher uidMatches = activity.uidPattern.matcher(contents);
                if (uidMatches.find() && uidMatches.groupCount() > 0) {
                    contents = uidMatches.group(1);
                    activity.capturePhotoWithBarcode(contents);
                    activity.returnBarcode(contents);
                }
            } catch (Exception e) {
            }

            // A 10-digit id larger than Integer.MAX_VALUE makes parseInt throw; the error is
            // printed and matching continues with exdc.
            try {
                Matcher compMatches = activity.compPattern.matcher(contents);
                if (compMatches.find() && compMatches.groupCount() > 0) {
                    contents = compMatches.group(1);
                    Bundle bundle = new Bundle();
                    bundle.putInt("comp_id", Integer.parseInt(compMatches.group(1)));
                    bundle.putInt("item_id", Integer.parseInt(compMatches.group(2)));
                    bundle.putInt("expo_id", Integer.parseInt(compMatches.group(3)));
                    Intent returnIntent = new Intent();
                    returnIntent.putExtras(bundle);
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When this does not match, including for values already cut down by CODE: or UID:,
            // the final branch returns contents as a barcode.
            Matcher exdcMatches = activity.exdcPattern.matcher(contents);
            if (exdcMatches.find()) {
                try {
                    String exdc = exdcMatches.toMatchResult().group(1);
                    String ecdr = exdcMatches.toMatchResult().group(2);
                    // The check value is built from exdc alone; the link is accepted only when
                    // ecdr equals the first six characters of its hash, ignoring case.
                    String crypto = "ex" + exdc + "key";
                    String hash = Logger.hash(crypto).substring(0, 6);
                    Logger.log("ReadQRActivity", "exdc:" + exdc + ", ecdr" + ecdr);
                    // On a mismatch, an error toast is shown and the screen finishes without
                    // setting a new result.
                    if (ecdr.equalsIgnoreCase(hash)) {
                        activity.capturePhotoWithBarcode(exdc);
                        activity.returnBarcode(exdc);
                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(activity, activity.getResources().getString(R.string.qr_code_error), Toast.LENGTH_LONG).show());
                        activity.finish();
                    }

                } catch (Exception e) {
                    Logger.e("ReadQRActivity", "Error reading URL QR: ", e);
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(activity, activity.getResources().getString(R.string.qr_code_error), Toast.LENGTH_LONG).show());

                    activity.finish();
                }
            } else {
                // Fallback for any text without an exdc match: a photo of the current frame is
                // requested with the code, and a barcode-only result is set.
                activity.capturePhotoWithBarcode(contents);
                activity.returnBarcode(contents);
            }
        }
    }
}
