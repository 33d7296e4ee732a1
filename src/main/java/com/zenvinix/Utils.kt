package com.zenvinix

class Utils {
  companion object {
    // Maps a string to a stable number in 1..max by summing its character codes
    fun getPermanentNumberForValue(value: String, max: Int): Int {
      var sum = 0

      for (i in 0 until value.length) {
        sum += value[i].code
      }

      // An empty value gives 1, and a zero max throws. For "ab" with max 4, 195 % 4 + 1 = 4.
      return (sum % max) + 1
    }
  }
}
