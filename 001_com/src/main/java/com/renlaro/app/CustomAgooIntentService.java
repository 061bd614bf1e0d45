/*
 * Subclass of AgooIntentService that adds no behaviour of its own.
 */
package com.renlaro.app;

import com.renlaro.app.agoo.AgooIntentService;

public class CustomAgooIntentService extends AgooIntentService {

}
