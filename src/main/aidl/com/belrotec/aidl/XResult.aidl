package com.belrotec.aidl;

parcelable XResult;
