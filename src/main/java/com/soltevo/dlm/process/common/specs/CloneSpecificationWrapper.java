package com.soltevo.dlm.process.common.specs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.process.common.specs.xmlbeans.CloneSpecificationDocument;
import com.soltevo.dlm.process.operation.OperationException;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * A clone specification for the clone of a SID: its control files, online redo log groups,
 * parameters, OS account and SQL statements.
 */
public class CloneSpecificationWrapper {

    private final CloneSpecificationDocument document;

    /**
     * @throws OperationException when the stream holds no valid clone specification
     */
    public CloneSpecificationWrapper(String sid, InputStream specification) {
        List<Object> errors = new ArrayList<Object>();
        try {
            document = CloneSpecificationDocument.Factory.parse(specification);
        } catch (XmlException | IOException e) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_CLONE_SPEC_INVALID, sid, e.getMessage()), e);
        }
        if (!document.validate(new XmlOptions().setErrorListener(errors))) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_CLONE_SPEC_INVALID, sid, errors));
        }
    }

    public CloneSpecificationDocument getCloneSpecificationDocument() {
        return document;
    }
}
