/*
 * Declares the typed XmlBeans view of a database command list, which holds one repeated sequence
 * of string entries and nothing else. The entries can be handled as plain Java strings (get, set,
 * insert, add) or as XmlString nodes (the x-prefixed forms plus insertNew and addNew), and all of
 * these act on the same ordered sequence. The Factory creates empty lists, or parses one from
 * text, files, URLs, streams or DOM nodes by handing this interface's static type to the context
 * type loader.
 */
package com.soltevo.dlm.process.common.specs.xmlbeans;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

public interface DbCommandListType extends XmlObject {
  /**
   * Resolved once, when the interface is initialized, from the same type system name the
   * specification types use, looked up through this interface's own class loader.
   */
  public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
      DbCommandListType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s85D9FDEEAF59FB9155BA2D9B3B771283")
          .resolveHandle("dbcommandlisttypecbbctype");

  /**
   * Returns the commands as strings in document order; with no entries, the result is empty rather
   * than null.
   */
  List<String> getDbCommandList();

  String[] getDbCommandArray();

  String getDbCommandArray(int i);

  /**
   * The x-prefixed getters return the same entries as XmlString nodes, for callers that need the
   * XML object rather than its text.
   */
  List<XmlString> xgetDbCommandList();

  XmlString[] xgetDbCommandArray();

  XmlString xgetDbCommandArray(int i);

  int sizeOfDbCommandArray();

  /**
   * Replaces the whole sequence, so passing a two-element array leaves exactly two commands
   * whatever was there before.
   */
  void setDbCommandArray(String[] dbCommandArray);

  /**
   * Changes the text of the existing entry at i; it never adds an entry, so i must already be
   * below sizeOfDbCommandArray().
   */
  void setDbCommandArray(int i, String dbCommand);

  void xsetDbCommandArray(XmlString[] dbCommandArray);

  void xsetDbCommandArray(int i, XmlString dbCommand);

  /**
   * Inserts before position i: with commands a and b, insertDbCommand(1, "c") gives a, c, b.
   */
  void insertDbCommand(int i, String dbCommand);

  void addDbCommand(String dbCommand);

  /**
   * Inserts an empty XmlString node at i and returns it, so the caller can set its text
   * afterwards.
   */
  XmlString insertNewDbCommand(int i);

  XmlString addNewDbCommand();

  /**
   * Shifts later entries down, so when removing several entries in a loop, go from the highest
   * index to the lowest.
   */
  void removeDbCommand(int i);

  /**
   * All overloads go through the thread context type loader with this interface's type. Parsing
   * alone does not run full schema validation; call validate() on the result for that.
   */
  public static final class Factory {
    public static DbCommandListType newInstance() {
      return (DbCommandListType) XmlBeans.getContextTypeLoader().newInstance(DbCommandListType.type, null);
    }

    public static DbCommandListType newInstance(XmlOptions options) {
      return (DbCommandListType) XmlBeans.getContextTypeLoader().newInstance(DbCommandListType.type, options);
    }

    /**
     * The string is XML text, not a file path; use the File or URL overloads to read from a
     * location.
     */
    public static DbCommandListType parse(java.lang.String xmlAsString) throws XmlException {
      return (DbCommandListType) XmlBeans.getContextTypeLoader().parse(xmlAsString, DbCommandListType.type, null);
    }

    public static DbCommandListType parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
      return (DbCommandListType) XmlBeans.getContextTypeLoader().parse(xmlAsString, DbCommandListType.type, options);
    }

    public static DbCommandListType parse(File file) throws XmlException, IOException {
      return (DbCommandListType) XmlBeans.getContextTypeLoader().parse(file, DbCommandListType.type, null);
    }

    public static DbCommandListType parse(File file, XmlOptions options) throws XmlException, IOException {
      return (DbCommandListType) XmlBeans.getContextTypeLoader().parse(file, DbCommandListType.type, options);
    }

    public static DbCommandListType parse(URL u) throws XmlException, IOException {
      return (DbCommandListType) XmlBeans.getContextTypeLoader().parse(u, DbCommandListType.type, null);
    }

    public static DbCommandListType parse(URL u, XmlOptions options) throws XmlException, IOException {
      return (DbCommandListType) XmlBeans.getContextTypeLoader().parse(u, DbCommandListType.type, options);
    }

    public static DbCommandListType parse(java.io.InputStream is) throws XmlException, IOException {
      return (DbCommandListType) XmlBeans.getContextTypeLoader().parse(is, DbCommandListType.type, null);
    }

    public static DbCommandListType parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
      return (DbCommandListType) XmlBeans.getContextTypeLoader().parse(is, DbCommandListType.type, options);
    }

    public static DbCommandListType parse(java.io.Reader r) throws XmlException, IOException {
      return (DbCommandListType) XmlBeans.getContextTypeLoader().parse(r, DbCommandListType.type, null);
    }

    public static DbCommandListType parse(java.io.Reader r, XmlOptions options) throws XmlException, IOException {
      return (DbCommandListType) XmlBeans.getContextTypeLoader().parse(r, DbCommandListType.type, options);
    }

    public static DbCommandListType parse(XMLStreamReader sr) throws XmlException {
      return (DbCommandListType) XmlBeans.getContextTypeLoader().parse(sr, DbCommandListType.type, null);
    }

    public static DbCommandListType parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
      return (DbCommandListType) XmlBeans.getContextTypeLoader().parse(sr, DbCommandListType.type, options);
    }

    public static DbCommandListType parse(Node node) throws XmlException {
      return (DbCommandListType) XmlBeans.getContextTypeLoader().parse(node, DbCommandListType.type, null);
    }

    public static DbCommandListType parse(Node node, XmlOptions options) throws XmlException {
      return (DbCommandListType) XmlBeans.getContextTypeLoader().parse(node, DbCommandListType.type, options);
    }

    public static DbCommandListType parse(XMLInputStream xis) throws XmlException, XMLStreamException {
      return (DbCommandListType) XmlBeans.getContextTypeLoader().parse(xis, DbCommandListType.type, null);
    }

    public static DbCommandListType parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
      return (DbCommandListType) XmlBeans.getContextTypeLoader().parse(xis, DbCommandListType.type, options);
    }

    /**
     * Returns a wrapper around the given stream that checks events against this type as they are
     * read; it does not build a DbCommandListType.
     */
    public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, DbCommandListType.type, null);
    }

    public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options)
        throws XmlException, XMLStreamException {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, DbCommandListType.type, options);
    }

    private Factory() {}
  }
}
