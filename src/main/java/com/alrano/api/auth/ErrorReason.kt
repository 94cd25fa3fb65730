/*
 * Empty marker interface that lets types such as AuthErrs be treated as error reasons.
 */
package com.alrano.api.auth

interface ErrorReason
