/*
 * Declares an empty package-private class with no members.
 */
package com.bradavan.dtcloud.multicast;

 class Placeholder {
}
