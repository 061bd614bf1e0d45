/*
 * Empty class with no fields or methods; its instances carry no state.
 */
package com.renlaro.app.libraries.channel;

public class PlaceholderBase {

}
