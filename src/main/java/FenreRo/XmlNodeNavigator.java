package FenreRo;

import java.util.Vector;

/**
 * A class for navigating through an XML document.
 *
 */
public abstract class XmlNodeNavigator extends PropertyContainer
{
    private TextBuffer valueBuffer;
    protected XmlDocument scratchDocument;
    protected XmlDocument document;
    protected boolean preserveWhitespace;

    /**
     * Creates the navigator and its documents.
     */
    public XmlNodeNavigator(Object source, Object translator)
    {
        super(source, translator);
        this.valueBuffer = new TextBuffer();
        this.scratchDocument = new XmlDocument(source, translator);
        this.document = new XmlDocument(source, translator);
        // This runs while preserveWhitespace still has its default false, so the initial options
        // apply PreserveWhitespace=false.
        this.resetDocument();
        this.preserveWhitespace = false;
    }

    /**
     * Call to reinitialize the xml documents.
     */
    protected void resetDocument()
    {
        // Both documents are reset and the shared value buffer is cleared, so no state is left
        // over from earlier content.
        this.initScratchDocument();
        this.resetDocumentOptions();
        this.valueBuffer.clear();
    }

    /**
     * Gets the document children.
     */
    public Vector getChildren()
    {
        return this.document.getChildren();
    }

    /**
     * Gets the document child count.
     */
    public int getChildCount()
    {
        return this.document.getChildCount();
    }

    /**
     * Gets the document element name.
     */
    public String getElementName()
    {
        return this.document.getElementName();
    }

    /**
     * Gets the document parent path.
     */
    public String getParentPath()
    {
        return this.document.getParentPath();
    }

    /**
     * Gets the document xpath.
     */
    public String getXPath()
    {
        return this.document.getXPath();
    }

    /**
     * Sets the document xpath.
     */
    public void setXPath(String xpath)
    {
        this.document.setXPath(xpath);
    }

    /**
     * Gets the document subtree.
     */
    public String getSubTree()
    {
        return this.document.getSubTree();
    }

    /**
     * Gets the document text.
     */
    public String getText()
    {
        return this.document.getText();
    }

    /**
     * Resets the object and its documents.
     */
    @Override
    public void reset()
    {
        super.reset();
        this.resetDocument();
    }
    
    // BEGIN Properties
    @Override
    protected String accessProperty(PropertyRequest request) throws DataWindowException
    {
        // A known name returns its value on get. A set on a read-only name does nothing and
        // returns "". Unknown names go to the superclass.
        if (request.isNamed("XChildCount"))
        {
            if (request.isGet())
            {
                return "" + this.getChildCount();
            }
        }
        else if (request.isNamed("XChildName"))
        {
            if (request.isGet())
            {
                int idx = request.getIndex();
                // An index out of range returns "" instead of throwing.
                if (idx >= 0 && idx < this.getChildCount())
                {
                    return (((XmlElement)this.getChildren().get(idx))).getName();
                }
            }
        }
        else if (request.isNamed("XChildXText"))
        {
            if (request.isGet())
            {
                int index = request.getIndex();
                if (index >= 0 && index < this.getChildCount())
                {
                    return (((XmlElement)this.getChildren().get(index)).getXText());
                }
            }
        }
        else if (request.isNamed("XElement"))
        {
            if (request.isGet())
            {
                return this.getElementName();
            }
        }
        else if (request.isNamed("XParent"))
        {
            if (request.isGet())
            {
                return this.getParentPath();
            }
        }
        else if (request.isNamed("XPath"))
        {
            if (request.isGet())
            {
                return this.getXPath();
            }
            // Setting XPath moves the document's current position.
            this.setXPath(request.getValue());
        }
        else if (request.isNamed("XSubTree"))
        {
            if (request.isGet())
            {
                return this.getSubTree();
            }
        }
        else if (request.isNamed("XText"))
        {
            if (request.isGet())
            {
                return this.getText();
            }
        }
        else if (request.isNamed("XMLPreserveWhitespace"))
        {
            if (request.isGet())
            {
                return this.preserveWhitespace ? "True" : "False";
            }
            // The new whitespace setting takes effect only when resetDocumentOptions next runs,
            // for example on reset or loadFromBuffer.
            this.preserveWhitespace = request.getBooleanValue();
        }
        else if (request.isNamed("ResetBuilderAndParser"))
        {
            // Runs on both get and set and always returns "".
            this.resetDocument();
        }
        else
        {
            return super.accessProperty(request);
        }
        return "";
    }
    // END Properties

    /**
     * Rebuilds the document from a buffer.
     */
    @Override
    protected void loadFromBuffer(TextBuffer buffer)
    {
        // The document is reset even for an empty buffer, so an empty buffer leaves an empty
        // document instead of the previous content.
        this.resetDocumentOptions();
        if (buffer.length() == 0)
        {
            return;
        }
        this.document.load(buffer.getValue());
        this.document.parse();
    }

    /**
     * Resets the scratch document.
     */
    void initScratchDocument()
    {
        this.scratchDocument.reset();
        this.scratchDocument.setEnabled(true);
    }

    /**
     * Resets the document and applies its processing options.
     */
    void resetDocumentOptions()
    {
        this.document.reset();
        this.document.setEnabled(true);
        // Options are set again after each reset. The whitespace option follows the current
        // preserveWhitespace flag.
        this.document.setOption("StringProcessingOptions=1");
        if (this.preserveWhitespace)
        {
            this.document.setOption("PreserveWhitespace=true");
        }
        else
        {
            this.document.setOption("PreserveWhitespace=false");
        }
        this.document.setOption("ResolveXPathOnSet=False");
    }

    /**
     * Checks whether the current node text compares equal to <CODE>true</CODE>.
     *
     * @return True If the current node text is the string <CODE>true</CODE>.
     **/

    boolean textEqualsTrue()
    {
        return compareText("true", this.getText()) == 0;
    }

    /**
     * Reads a signed integer value from a node.
     *
     * @return the integer value of the current node
     **/
    int readInt()
    {
        // The shared valueBuffer is overwritten on every read.
        this.valueBuffer.setValue(this.getText());
        return this.valueBuffer.toInt();
    }

    /**
     * Reads a signed long value from a node.
     *
     * @return the long value of the current node
     **/
    long readLong()
    {
        this.valueBuffer.setValue(this.getText());
        return this.valueBuffer.toLong();
    }

    /**
     * Given a path and a relative index, moves the document to the
     * position built as <code>path + "/[" + rec + "]" + attr</code>.
     *
     * @param path a path, as a string within which is a child set
     *             to be evaluated.
     * @param rec  a relative index to be evaluated within the
     *             child set.
     * @param attr a suffix appended after the index.
     **/
    void selectIndexed(String path, int rec, String attr)
    {
        // For example, path "/rows", rec 2 and attr "/name" give "/rows/[2]/name".
        this.setXPath(path + "/[" + rec + "]" + attr);
    }


    /**
     * Checks whether a particular path is represented by at
     * least one node in the document.
     *
     * @param path a String containing the path to be tested
     * @return <CODE>true</CODE> if the path references any
     *         element(s) in the document, otherwise <CODE>false</CODE>
     */
    boolean hasPath(String path)
    {
        return this.document.hasPath(path);
    }

    /**
     * Reads the text value at a particular node and restores the
     * previous position afterwards.
     *
     * @param pathOfNode the path of an element node to read.
     * @return boolean <code>true</code> if the node exists and
     *         <code>target</code> is populated with its value; otherwise
     *         <code>false</code> if no such node exists.
     * @param target a place to store the text value of a found node
     **/
    boolean readNodeInto(String pathOfNode, TextBuffer target)
    {
        // The position is saved so that a successful read leaves the document where it was.
        String oldXPath = this.document.getXPath();
        if (!evaluatePath(pathOfNode))
        {
            return false;
        }
        target.setValue(this.document.getText());
        this.document.setXPath(oldXPath);
        return true;
    }

    /**
     * Moves the document to the given path expression.
     *
     * @param pathToEvaluate an XML path expression to be evaluated.
     * @return <code>true</code> if the expression points to a node in the document.
     **/
    boolean evaluatePath(String pathToEvaluate)
    {
        return this.document.selectPath(pathToEvaluate);
    }

    /**
     * Evaluates the concatenation of two path parts.
     *
     * @param base the containing context of the desired node.
     * @param rel  the subpath appended to the base.
     * @return <code>true</code> if the expression points to a node in the document.
     */
    boolean evaluateJoined(String base, String rel)
    {
        // Plain concatenation with no separator added, so rel must start with its own "/" when one
        // is needed, e.g. "/a" + "/b".
        return this.evaluatePath(base + rel);
    }
}
