package com.soltevo.dlm.api.soap.backint;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The answer to an inquire request from an external backup tool: one line per backup found
 * ("#BACKUP <id> <date>") or not found ("#NOTFOUND <request>").
 */
@Getter
@Setter
@NoArgsConstructor
public class InquireResult {
    private List<String> outputLines;
}
