package com.soltevo.dlm.api.soap;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How much history is kept: a retention class (the text of Count, Daily, Weekly or Monthly) and a
 * count of entries, days, weeks or months.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class HistoryRetentionInfo {
    private String retentionClass;
    private int count;
}
