/*
 * Holds the shared API path and base URL used by RestClient, plus pieces for SMS requests.
 */
package com.pelterio.ambalabreakingnews.repository.retrofit

const val GetApi="api/"

var BASE_URL="https://www.portal.example/"


var OTP_MAIN = "http://203.0.113.10/API/SendMsg.aspx?uname=YOUR_USERNAME&pass=YOUR_PASSWORD&send=GETOTP&dest="

const val SEND_MESSAGE = "&msg="

const val PRIORITY = "&priority=1"
