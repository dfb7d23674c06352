package br.com.solnevel.pxfeedbacks.remote.service

import java.io.IOException

/**
 * Thrown when neither a network connection nor internet access is available.
 */
class NoConnectivityException : IOException("No connectivity")
