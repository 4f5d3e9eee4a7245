/*
 * Declares the typed XmlBeans view of a database specification. The root holds control files, redo
 * log groups and parameters, plus optional Oracle home, OS account, ASM container and SQL
 * statement entries, and each nested element is exposed as its own interface. Every interface
 * carries a static SchemaType resolved from the same compiled type system. Every Factory creates
 * or parses instances by passing that type to the context type loader, so the objects callers get
 * back are generated implementation classes. Callers either build a tree top-down with addNew
 * calls at each level, or get one from a Factory.parse overload and walk it with the getters.
 */
package com.soltevo.dlm.process.common.specs.xmlbeans;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.util.List;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlInteger;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

/**
 * Control files, redo logs and parameters have only get, set and addNew. The Oracle home, OS
 * account, ASM container and SQL statements add isSet and unset, which is how XmlBeans marks
 * elements that may be left out.
 */
public interface DatabaseSpecificationType extends org.apache.xmlbeans.XmlObject {
  /**
   * Resolved once, when the interface is initialized, by looking up the named type system through
   * this interface's own class loader and then the type handle inside it. Every nested type below
   * does the same against the same type system name, so they all depend on that one compiled
   * schema being reachable.
   */
  public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
      DatabaseSpecificationType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s85D9FDEEAF59FB9155BA2D9B3B771283")
          .resolveHandle("databasespecificationtype4299type");

  /**
   * Returns null when the element is absent, for example on an instance fresh from
   * Factory.newInstance, even though this child has no isSet form.
   */
  Controlfiles getControlfiles();

  void setControlfiles(Controlfiles controlfiles);

  /**
   * Creates an empty controlfiles child and returns it so the caller can add file entries to it.
   */
  Controlfiles addNewControlfiles();

  Redologs getRedologs();

  void setRedologs(Redologs redologs);

  Redologs addNewRedologs();

  Parameters getParameters();

  void setParameters(Parameters parameters);

  Parameters addNewParameters();

  /**
   * For optional children like this one, getOracleHome returns null when the element is absent;
   * isSetOracleHome answers the same question without touching the value.
   */
  OracleHomeType getOracleHome();

  boolean isSetOracleHome();

  void setOracleHome(OracleHomeType oracleHome);

  OracleHomeType addNewOracleHome();

  /**
   * Removes the element completely, after which isSetOracleHome returns false and getOracleHome
   * returns null.
   */
  void unsetOracleHome();

  OracleOsAccount getOracleOsAccount();

  boolean isSetOracleOsAccount();

  void setOracleOsAccount(OracleOsAccount oracleOsAccount);

  OracleOsAccount addNewOracleOsAccount();

  void unsetOracleOsAccount();

  AsmContainer getAsmContainer();

  boolean isSetAsmContainer();

  void setAsmContainer(AsmContainer asmContainer);

  AsmContainer addNewAsmContainer();

  void unsetAsmContainer();

  com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.SqlStatements getSqlStatements();

  boolean isSetSqlStatements();

  void setSqlStatements(com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.SqlStatements sqlStatements);

  com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.SqlStatements addNewSqlStatements();

  void unsetSqlStatements();

  /**
   * Wrapper element holding a repeated sequence of file entries. The list, array and indexed
   * accessors all read and write that same sequence in document order.
   */
  public static interface Controlfiles extends org.apache.xmlbeans.XmlObject {
    public static final SchemaType type = (SchemaType) XmlBeans
        .typeSystemForClassLoader(DatabaseSpecificationType.Controlfiles.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.s85D9FDEEAF59FB9155BA2D9B3B771283")
        .resolveHandle("controlfiles6cefelemtype");

    List<FileType> getFileList();

    FileType[] getFileArray();

    /**
     * Indexes are zero-based and run from 0 to sizeOfFileArray() - 1.
     */
    FileType getFileArray(int i);

    int sizeOfFileArray();

    /**
     * Replaces the whole sequence with the given array, so passing two entries leaves exactly two
     * files whatever was there before.
     */
    void setFileArray(FileType[] fileArray);

    void setFileArray(int i, FileType file);

    /**
     * Inserts a new empty entry at position i and shifts later ones up. With three files,
     * insertNewFile(1) moves the old index 1 entry to index 2 and returns the new entry now at
     * index 1.
     */
    FileType insertNewFile(int i);

    FileType addNewFile();

    /**
     * Deletes the entry at i and shifts later ones down. When removing several entries in a loop,
     * go from the highest index to the lowest so the remaining indexes stay valid.
     */
    void removeFile(int i);

    /**
     * Creates empty Controlfiles instances that are not attached to any parent, through the thread
     * context type loader. The private constructor leaves the class as a holder of static methods
     * only.
     */
    public static final class Factory {
      public static com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Controlfiles newInstance() {
        return (com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Controlfiles) XmlBeans
            .getContextTypeLoader().newInstance(
                com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Controlfiles.type, null);
      }

      /**
       * Same as newInstance() but hands the caller's options to the loader; the no-argument form
       * passes null, meaning default options.
       */
      public static com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Controlfiles newInstance(
          XmlOptions options) {
        return (com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Controlfiles) XmlBeans
            .getContextTypeLoader().newInstance(
                com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Controlfiles.type, options);
      }

      private Factory() {}
    }
  }

  /**
   * Redo logs form two levels of repetition: Redologs holds many Redogroup entries, and each
   * Redogroup holds many FileType entries.
   */
  public static interface Redologs extends org.apache.xmlbeans.XmlObject {
    public static final SchemaType type = (SchemaType) XmlBeans
        .typeSystemForClassLoader(DatabaseSpecificationType.Redologs.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.s85D9FDEEAF59FB9155BA2D9B3B771283")
        .resolveHandle("redologs5fa2elemtype");

    List<Redogroup> getRedogroupList();

    Redogroup[] getRedogroupArray();

    Redogroup getRedogroupArray(int i);

    int sizeOfRedogroupArray();

    void setRedogroupArray(Redogroup[] redogroupArray);

    void setRedogroupArray(int i, Redogroup redogroup);

    /**
     * Inserts an empty group before the group now at position i; with groups at 0 and 1,
     * insertNewRedogroup(1) leaves the new group at 1 and pushes the old one to 2.
     */
    Redogroup insertNewRedogroup(int i);

    Redogroup addNewRedogroup();

    void removeRedogroup(int i);

    /**
     * One redo group. Its number and size are single values with no isSet form, while its member
     * files are a repeated sequence handled the same way as in Controlfiles.
     */
    public static interface Redogroup extends org.apache.xmlbeans.XmlObject {
      public static final SchemaType type = (SchemaType) XmlBeans
          .typeSystemForClassLoader(DatabaseSpecificationType.Redologs.Redogroup.class.getClassLoader(),
              "schemaorg_apache_xmlbeans.system.s85D9FDEEAF59FB9155BA2D9B3B771283")
          .resolveHandle("redogroupa115elemtype");

      List<FileType> getFileList();

      FileType[] getFileArray();

      FileType getFileArray(int i);

      int sizeOfFileArray();

      void setFileArray(FileType[] fileArray);

      void setFileArray(int i, FileType file);

      FileType insertNewFile(int i);

      FileType addNewFile();

      void removeFile(int i);

      /**
       * BigInteger is used because the XML integer type has no fixed range. Converting with
       * longValueExact or intValueExact throws rather than truncating; for example, 2^40 fits a
       * long but not an int.
       */
      BigInteger getNumber();

      /**
       * Returns the schema-typed XmlInteger node rather than a Java value, for callers who want to
       * validate it or handle it as XML.
       */
      XmlInteger xgetNumber();

      void setNumber(BigInteger number);

      void xsetNumber(XmlInteger number);

      /**
       * Size is a structured child of type SizeType, so it is set or created as an object rather
       * than as a plain number.
       */
      SizeType getSize();

      void setSize(SizeType size);

      SizeType addNewSize();

      /**
       * Creates a Redogroup with no parent; to place a group inside a Redologs tree, use
       * addNewRedogroup or insertNewRedogroup on the parent.
       */
      public static final class Factory {
        public static com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Redologs.Redogroup newInstance() {
          return (com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Redologs.Redogroup) XmlBeans
              .getContextTypeLoader().newInstance(
                  com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Redologs.Redogroup.type, null);
        }

        public static com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Redologs.Redogroup newInstance(
            XmlOptions options) {
          return (com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Redologs.Redogroup) XmlBeans
              .getContextTypeLoader().newInstance(
                  com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Redologs.Redogroup.type,
                  options);
        }

        private Factory() {}
      }
    }

    public static final class Factory {
      public static com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Redologs newInstance() {
        return (com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Redologs) XmlBeans
            .getContextTypeLoader().newInstance(com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Redologs.type, null);
      }

      public static com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Redologs newInstance(XmlOptions options) {
        return (com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Redologs) XmlBeans
            .getContextTypeLoader().newInstance(com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Redologs.type, options);
      }

      private Factory() {}
    }
  }

  /**
   * Wrapper element for a repeated sequence of parameter entries, ordered and indexed like the
   * other repeated children.
   */
  public static interface Parameters extends org.apache.xmlbeans.XmlObject {
    public static final SchemaType type = (SchemaType) XmlBeans
        .typeSystemForClassLoader(DatabaseSpecificationType.Parameters.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.s85D9FDEEAF59FB9155BA2D9B3B771283")
        .resolveHandle("parametersc19felemtype");

    List<Parameter> getParameterList();

    Parameter[] getParameterArray();

    Parameter getParameterArray(int i);

    int sizeOfParameterArray();

    void setParameterArray(Parameter[] parameterArray);

    void setParameterArray(int i, Parameter parameter);

    Parameter insertNewParameter(int i);

    Parameter addNewParameter();

    void removeParameter(int i);

    /**
     * Name has no isSet form, while value and the nested default element are optional. Check
     * isSetValue or isSetDefault before relying on getValue or getDefault, which return null when
     * the element is absent.
     */
    public static interface Parameter extends org.apache.xmlbeans.XmlObject {
      public static final SchemaType type = (SchemaType) XmlBeans
          .typeSystemForClassLoader(DatabaseSpecificationType.Parameters.Parameter.class.getClassLoader(),
              "schemaorg_apache_xmlbeans.system.s85D9FDEEAF59FB9155BA2D9B3B771283")
          .resolveHandle("parameter7ceaelemtype");

      String getName();

      /**
       * Gives the name as an XmlString node instead of a Java String.
       */
      XmlString xgetName();

      void setName(String name);

      void xsetName(XmlString name);

      String getValue();

      XmlString xgetValue();

      /**
       * An element that is present with empty text still counts as set; getValue then returns an
       * empty string rather than null.
       */
      boolean isSetValue();

      void setValue(String value);

      void xsetValue(XmlString value);

      /**
       * Removes the value element, after which isSetValue returns false.
       */
      void unsetValue();

      com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters.Parameter.Default getDefault();

      boolean isSetDefault();

      void setDefault(com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters.Parameter.Default parameterDefault);

      com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters.Parameter.Default addNewDefault();

      void unsetDefault();

      /**
       * Declares no typed accessors of its own, so its content can only be read or written through
       * the inherited XmlObject methods, such as cursors or path selection.
       */
      public static interface Default extends org.apache.xmlbeans.XmlObject {
        public static final SchemaType type = (SchemaType) XmlBeans
            .typeSystemForClassLoader(DatabaseSpecificationType.Parameters.Parameter.Default.class.getClassLoader(),
                "schemaorg_apache_xmlbeans.system.s85D9FDEEAF59FB9155BA2D9B3B771283")
            .resolveHandle("default741delemtype");

        public static final class Factory {
          public static com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters.Parameter.Default newInstance() {
            return (com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters.Parameter.Default) XmlBeans
                .getContextTypeLoader().newInstance(
                    com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters.Parameter.Default.type, null);
          }

          public static com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters.Parameter.Default newInstance(
              XmlOptions options) {
            return (com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters.Parameter.Default) XmlBeans
                .getContextTypeLoader().newInstance(
                    com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters.Parameter.Default.type,
                    options);
          }

          private Factory() {}
        }
      }

      /**
       * Creates Parameter instances with no parent; addNewParameter on a Parameters object creates
       * one already in place.
       */
      public static final class Factory {
        public static com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters.Parameter newInstance() {
          return (com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters.Parameter) XmlBeans
              .getContextTypeLoader().newInstance(
                  com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters.Parameter.type, null);
        }

        public static com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters.Parameter newInstance(
            XmlOptions options) {
          return (com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters.Parameter) XmlBeans
              .getContextTypeLoader().newInstance(
                  com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters.Parameter.type, options);
        }

        private Factory() {}
      }
    }

    /**
     * Creates empty, unattached Parameters wrappers through the context type loader.
     */
    public static final class Factory {
      public static com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters newInstance() {
        return (com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters) XmlBeans.getContextTypeLoader()
            .newInstance(com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters.type, null);
      }

      public static com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters newInstance(XmlOptions options) {
        return (com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters) XmlBeans.getContextTypeLoader()
            .newInstance(com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.Parameters.type, options);
      }

      private Factory() {}
    }
  }

  /**
   * A user name and a group, neither with an isSet form; a complete account needs both children
   * created with addNewUsername and addNewGroup.
   */
  public static interface OracleOsAccount extends org.apache.xmlbeans.XmlObject {
    public static final SchemaType type = (SchemaType) XmlBeans
        .typeSystemForClassLoader(DatabaseSpecificationType.OracleOsAccount.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.s85D9FDEEAF59FB9155BA2D9B3B771283")
        .resolveHandle("oracleosaccount5238elemtype");

    UserNameType getUsername();

    void setUsername(UserNameType username);

    UserNameType addNewUsername();

    GroupNameType getGroup();

    void setGroup(GroupNameType group);

    GroupNameType addNewGroup();

    public static final class Factory {
      public static com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.OracleOsAccount newInstance() {
        return (com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.OracleOsAccount) XmlBeans.getContextTypeLoader()
            .newInstance(com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.OracleOsAccount.type, null);
      }

      public static com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.OracleOsAccount newInstance(
          XmlOptions options) {
        return (com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.OracleOsAccount) XmlBeans.getContextTypeLoader()
            .newInstance(com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.OracleOsAccount.type, options);
      }

      private Factory() {}
    }
  }

  /**
   * The SID has no isSet form, while the port, user name and password are each optional with isSet
   * and unset.
   */
  public static interface AsmContainer extends org.apache.xmlbeans.XmlObject {
    public static final SchemaType type = (SchemaType) XmlBeans
        .typeSystemForClassLoader(DatabaseSpecificationType.AsmContainer.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.s85D9FDEEAF59FB9155BA2D9B3B771283")
        .resolveHandle("asmcontainer9ff4elemtype");

    SidType getSid();

    void setSid(SidType sid);

    SidType addNewSid();

    PortType getPort();

    /**
     * Returns false when no port element exists; getPort then returns null.
     */
    boolean isSetPort();

    void setPort(PortType port);

    PortType addNewPort();

    void unsetPort();

    UserNameType getUsername();

    boolean isSetUsername();

    void setUsername(UserNameType username);

    UserNameType addNewUsername();

    void unsetUsername();

    PasswordType getPassword();

    boolean isSetPassword();

    void setPassword(PasswordType password);

    PasswordType addNewPassword();

    /**
     * Removes the password element, after which isSetPassword returns false.
     */
    void unsetPassword();

    public static final class Factory {
      public static com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.AsmContainer newInstance() {
        return (com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.AsmContainer) XmlBeans.getContextTypeLoader()
            .newInstance(com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.AsmContainer.type, null);
      }

      public static com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.AsmContainer newInstance(XmlOptions options) {
        return (com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.AsmContainer) XmlBeans.getContextTypeLoader()
            .newInstance(com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.AsmContainer.type, options);
      }

      private Factory() {}
    }
  }

  /**
   * Wrapper element for a repeated, ordered sequence of SQL statement entries.
   */
  public static interface SqlStatements extends org.apache.xmlbeans.XmlObject {
    public static final SchemaType type = (SchemaType) XmlBeans
        .typeSystemForClassLoader(DatabaseSpecificationType.SqlStatements.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.s85D9FDEEAF59FB9155BA2D9B3B771283")
        .resolveHandle("sqlstatementsf1b8elemtype");

    List<SqlStatementType> getSqlStatementList();

    SqlStatementType[] getSqlStatementArray();

    SqlStatementType getSqlStatementArray(int i);

    int sizeOfSqlStatementArray();

    void setSqlStatementArray(SqlStatementType[] sqlStatementArray);

    void setSqlStatementArray(int i, SqlStatementType sqlStatement);

    SqlStatementType insertNewSqlStatement(int i);

    /**
     * Appends at the end, so statements keep the order in which they were added; use
     * insertNewSqlStatement(i) to place one earlier.
     */
    SqlStatementType addNewSqlStatement();

    /**
     * Shifts later statements down by one, so removing index 0 from three statements leaves the
     * old indexes 1 and 2 at 0 and 1.
     */
    void removeSqlStatement(int i);

    public static final class Factory {
      public static com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.SqlStatements newInstance() {
        return (com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.SqlStatements) XmlBeans.getContextTypeLoader()
            .newInstance(com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.SqlStatements.type, null);
      }

      public static com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.SqlStatements newInstance(XmlOptions options) {
        return (com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.SqlStatements) XmlBeans.getContextTypeLoader()
            .newInstance(com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType.SqlStatements.type, options);
      }

      private Factory() {}
    }
  }

  /**
   * Creates or parses root instances. Every parse overload hands its source and this interface's
   * type to the context type loader, which throws XmlException when the input cannot be parsed.
   * Parsing alone does not check every schema constraint; call validate() on the result for that.
   */
  public static final class Factory {
    public static DatabaseSpecificationType newInstance() {
      return (DatabaseSpecificationType) XmlBeans.getContextTypeLoader().newInstance(DatabaseSpecificationType.type, null);
    }

    public static DatabaseSpecificationType newInstance(XmlOptions options) {
      return (DatabaseSpecificationType) XmlBeans.getContextTypeLoader().newInstance(DatabaseSpecificationType.type, options);
    }

    /**
     * The string is XML text, not a file path; use the File or URL overloads to read from a
     * location.
     */
    public static DatabaseSpecificationType parse(java.lang.String xmlAsString) throws XmlException {
      return (DatabaseSpecificationType) XmlBeans.getContextTypeLoader().parse(xmlAsString, DatabaseSpecificationType.type, null);
    }

    public static DatabaseSpecificationType parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
      return (DatabaseSpecificationType) XmlBeans.getContextTypeLoader().parse(xmlAsString, DatabaseSpecificationType.type, options);
    }

    /**
     * Also declares IOException, because reading the file can fail before any XML is seen.
     */
    public static DatabaseSpecificationType parse(File file) throws XmlException, IOException {
      return (DatabaseSpecificationType) XmlBeans.getContextTypeLoader().parse(file, DatabaseSpecificationType.type, null);
    }

    public static DatabaseSpecificationType parse(File file, XmlOptions options) throws XmlException, IOException {
      return (DatabaseSpecificationType) XmlBeans.getContextTypeLoader().parse(file, DatabaseSpecificationType.type, options);
    }

    public static DatabaseSpecificationType parse(URL u) throws XmlException, IOException {
      return (DatabaseSpecificationType) XmlBeans.getContextTypeLoader().parse(u, DatabaseSpecificationType.type, null);
    }

    public static DatabaseSpecificationType parse(URL u, XmlOptions options) throws XmlException, IOException {
      return (DatabaseSpecificationType) XmlBeans.getContextTypeLoader().parse(u, DatabaseSpecificationType.type, options);
    }

    /**
     * Given raw bytes, the parser works out the character encoding from the XML declaration; the
     * Reader overloads receive characters that have already been decoded.
     */
    public static DatabaseSpecificationType parse(java.io.InputStream is) throws XmlException, IOException {
      return (DatabaseSpecificationType) XmlBeans.getContextTypeLoader().parse(is, DatabaseSpecificationType.type, null);
    }

    public static DatabaseSpecificationType parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
      return (DatabaseSpecificationType) XmlBeans.getContextTypeLoader().parse(is, DatabaseSpecificationType.type, options);
    }

    public static DatabaseSpecificationType parse(java.io.Reader r) throws XmlException, IOException {
      return (DatabaseSpecificationType) XmlBeans.getContextTypeLoader().parse(r, DatabaseSpecificationType.type, null);
    }

    public static DatabaseSpecificationType parse(java.io.Reader r, XmlOptions options) throws XmlException, IOException {
      return (DatabaseSpecificationType) XmlBeans.getContextTypeLoader().parse(r, DatabaseSpecificationType.type, options);
    }

    /**
     * Reads from a StAX reader and declares only XmlException, since the reader's source is
     * already open.
     */
    public static DatabaseSpecificationType parse(XMLStreamReader sr) throws XmlException {
      return (DatabaseSpecificationType) XmlBeans.getContextTypeLoader().parse(sr, DatabaseSpecificationType.type, null);
    }

    public static DatabaseSpecificationType parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
      return (DatabaseSpecificationType) XmlBeans.getContextTypeLoader().parse(sr, DatabaseSpecificationType.type, options);
    }

    /**
     * Builds the typed tree from an existing DOM node instead of serialized text.
     */
    public static DatabaseSpecificationType parse(Node node) throws XmlException {
      return (DatabaseSpecificationType) XmlBeans.getContextTypeLoader().parse(node, DatabaseSpecificationType.type, null);
    }

    public static DatabaseSpecificationType parse(Node node, XmlOptions options) throws XmlException {
      return (DatabaseSpecificationType) XmlBeans.getContextTypeLoader().parse(node, DatabaseSpecificationType.type, options);
    }

    /**
     * Takes the XmlBeans stream type, not a StAX reader, and adds XMLStreamException for failures
     * while reading that stream.
     */
    public static DatabaseSpecificationType parse(XMLInputStream xis) throws XmlException, XMLStreamException {
      return (DatabaseSpecificationType) XmlBeans.getContextTypeLoader().parse(xis, DatabaseSpecificationType.type, null);
    }

    public static DatabaseSpecificationType parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
      return (DatabaseSpecificationType) XmlBeans.getContextTypeLoader().parse(xis, DatabaseSpecificationType.type, options);
    }

    /**
     * Returns a wrapper around the given stream that checks events against this type as they are
     * read; it does not build a DatabaseSpecificationType.
     */
    public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, DatabaseSpecificationType.type, null);
    }

    public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options)
        throws XmlException, XMLStreamException {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, DatabaseSpecificationType.type, options);
    }

    private Factory() {}
  }
}
