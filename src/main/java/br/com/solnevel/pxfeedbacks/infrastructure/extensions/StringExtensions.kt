package br.com.solnevel.pxfeedbacks.infrastructure.extensions

import android.util.Patterns

fun String.isEmailValid(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()
