package com.sysania.shotl.Presentation.Contracts;

/**
 * Privacy-policy page: the presenter only supplies the backend base URL of the page.
 * <p>
 * Written in Java because the page reads the URL both as {@code presenter.urlEnvironment} and as
 * {@code getUrlEnvironment()}.
 */
public interface IPrivacyPolicy {

    interface Presenter extends BasePresenter {

        void attachView(View view);

        /** Base URL of the backend; empty when none is stored yet. */
        String getUrlEnvironment();
    }

    interface View {
    }
}
