/*
 * Translates integer codes from the Unity side into OpenTelemetry enums: span end statuses into
 * StatusCode and log severity numbers into Severity. Both mappings fall back to the unset or
 * undefined value for unknown numbers, so bad input never throws.
 */
package com.tencent.tv.core.galileo

import io.opentelemetry.api.trace.StatusCode
import io.opentelemetry.sdk.logs.data.Severity

object EnumAdapter {
  /**
   * Galileo snippet enum
   *
   * @param status
   * - 0 = span pending status
   *- 1 = span ok status
   *- 2 = span error status —— included the exception or error status
   */
  fun getEndStatus(status: Int) : StatusCode{
    return when(status){
      1->{
        StatusCode.OK
      }

      2->{
        StatusCode.ERROR
      }
      else ->{
        StatusCode.UNSET
      }
    }
  }

  fun getSeverity(severity:Int) : Severity{
    // Codes 1 to 24 climb the TRACE, DEBUG, INFO, WARN, ERROR, FATAL ladder, four per level; for
    // example 14 gives WARN2 and 21 gives FATAL. Zero, negatives and anything above 24 give
    // UNDEFINED_SEVERITY_NUMBER.
    return when(severity){

      0->{
        Severity.UNDEFINED_SEVERITY_NUMBER
      }
      1->Severity.TRACE
      2->Severity.TRACE2
      3->Severity.TRACE3
      4->Severity.TRACE4
      5->Severity.DEBUG
      6->Severity.DEBUG2
      7->Severity.DEBUG3
      8->Severity.DEBUG4
      9
      ->Severity.INFO
      10->Severity.INFO2
      11->Severity.INFO3
      12->Severity.INFO4
      13->Severity.WARN
      14->Severity.WARN2
      15->Severity.WARN3
      16->Severity.WARN4
      17->Severity.ERROR
      18->Severity.ERROR2
      19->Severity.ERROR3
      20->Severity.ERROR4
      21->Severity.FATAL
      22->Severity.FATAL2
      23->Severity.FATAL3
      24->Severity.FATAL4
      else ->{
        Severity.UNDEFINED_SEVERITY_NUMBER
      }
    }
  }

}
