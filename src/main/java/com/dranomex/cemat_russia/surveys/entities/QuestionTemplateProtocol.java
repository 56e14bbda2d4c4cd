/*
 * Declares callbacks that report the question count and current number, and handle next, back,
 * cancel and finish presses for a fragment.
 */
package com.dranomex.cemat_russia.surveys.entities;

import android.app.Fragment;

public interface QuestionTemplateProtocol {
    int getQuestionsCount();
    Integer getQuestionNumber();
    void onNextButtonPressed(Fragment fragment);
    void onBackButtonPressed(Fragment fragment);
    void onCancelButtonPressed(Fragment fragment);
    void onFinishButtonPressed(Fragment fragment);
}
