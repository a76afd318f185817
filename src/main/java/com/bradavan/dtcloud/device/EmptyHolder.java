/*
 * Declares a package-private class with no fields or methods.
 */
package com.bradavan.dtcloud.device;

class EmptyHolder {}
