package ru.ok.android.sdk.util;

// Stand-in for the ok.ru SDK's choice of sign-in method (see ru.ok.android.sdk.Odnoklassniki).

public enum OkAuthType {
    ANY
}
