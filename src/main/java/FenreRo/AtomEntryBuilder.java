/*
 * Turns one record of name/value lists into an XML fragment: an RSS item, an Atom entry, or bare
 * channel-level elements. toXml resets the per-call state, calls buildBody, and then wraps the
 * collected body in an entry or item start tag that carries the namespace declarations gathered
 * along the way. For Atom output, mapRssToAtom first copies atom-prefixed values into a separate
 * atom cache and translates rss-prefixed ones into it, and appendAtomField then renders that
 * cache. Otherwise rss fields go through appendRssField. Any other prefix becomes a custom field,
 * written both as namespaced elements and as a row of an HTML summary table, and all element text
 * passes through the appendElement helpers into one shared buffer.
 */
package FenreRo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AtomEntryBuilder {
   /**
    * Atom-keyed view of the source, rebuilt by mapRssToAtom, which buildBody calls only in feed
    * mode; outside feed mode it stays the empty record made by the constructor.
    */
   private ResponseRecord atomCache = null;
   private ResponseRecord rssSource = null;
   /**
    * HTML table of custom name/value pairs, grown one row at a time by appendTableRow; buildBody
    * closes it only when custom fields were seen, and toXml resets it to this same header.
    */
   private String summaryTable = "<table><tr><th>Name</th><th>Value</th></tr>";
   /**
    * Declarations already in effect on an enclosing element, keyed by prefix; a prefix whose
    * declaration string matches is not declared again. A null map means every custom prefix is
    * declared.
    */
   private Hashtable previousNamespaces = null;
   /**
    * Each of these four flags is set when its element is written during buildBody; the later
    * defaults (summary description, generated updated time, xhtml content) are added only while
    * the matching flag is still false. toXml clears all four at the start of every call.
    */
   public boolean contentWritten = false;
   public boolean idWritten = false;
   public boolean titleWritten = false;
   public boolean updatedWritten = false;
   /**
    * Allows the escaped summary table to be written as an item description when no description
    * came from the source.
    */
   public boolean includeDescription = true;
   public boolean includeSummary = true;
   /**
    * Maps a prefix to its full xmlns attribute text, which toXml writes on the wrapper start tag;
    * toXml does not clear this map, so entries from earlier calls stay in it.
    */
   private Hashtable namespaceDeclarations = new Hashtable();
   /**
    * Selects Atom entry output; when false, rss fields are written as RSS item or channel elements
    * instead.
    */
   public boolean isFeed = false;
   /**
    * Channel output has no wrapper element, uses RSS channel element names, and maps an rss
    * description to an Atom subtitle rather than to content.
    */
   public boolean channelMode = false;
   private NamespaceRegistry namespaceRegistry = new NamespaceRegistry();
   /**
    * Output buffer shared by every append method; toXml replaces it with an empty buffer before
    * building.
    */
   private StringBuffer body = new StringBuffer();
   /**
    * ADO mode wraps the custom fields in content and m:properties and declares their prefixes
    * against the data-services namespace; adoMetadata also adds the m and default Atom namespaces
    * to the wrapper.
    */
   public boolean adoMode = false;
   public boolean adoMetadata = false;

   AtomEntryBuilder(Hashtable previousNamespaces, boolean channelMode, ResponseRecord rssSource) {
      this.previousNamespaces = previousNamespaces;
      this.channelMode = channelMode;
      this.rssSource = rssSource;
      this.atomCache = new ResponseRecord();
   }

   /**
    * Rebuilds the atom cache in two steps: it copies every atom-prefixed entry unchanged, then
    * fills the remaining gaps from rss entries, so an explicit atom value takes precedence over
    * its RSS counterpart. The mapping is title to title, description to content for items or
    * subtitle for channels, guid to id, and pubdate to updated.
    */
   private void mapRssToAtom() {
      Vector names = this.rssSource.listNames("atom:*", false);
      this.atomCache = new ResponseRecord();

      int index;
      for(index = 0; index < names.size(); ++index) {
         String name = (String)names.elementAt(index);
         this.atomCache.put(name, this.rssSource.getValues(name, false));
      }

      names = this.rssSource.listNames("rss:*", false);

      for(index = 0; index < names.size(); ++index) {
         // The try sits inside the loop, so a failure abandons only the rest of the work for that
         // one name, and the remaining rss names are still mapped.
         try {
            String rssName = (String)names.elementAt(index);
            Vector values = this.rssSource.getValues(rssName, false);
            // Field name without its prefix; for example, rss:pubdate gives pubdate.
            String field = rssName.substring("rss:".length());
            String href;
            int valueIndex;
            String enclosureUrl;
            if (field.equals("title")) {
               if (this.atomCache.getValues("atom:title", false) == null) {
                  this.atomCache.put("atom:title", values);
               }
            } else if (field.equals("description")) {
               if (!this.channelMode) {
                  if (this.atomCache.getValues("atom:content", false) == null) {
                     this.atomCache.put("atom:content", values);
                  }
               } else if (this.atomCache.getValues("atom:subtitle", false) == null) {
                  this.atomCache.put("atom:subtitle", values);
               }
            } else if (field.equals("guid")) {
               if (this.atomCache.getValues("atom:id", false) == null) {
                  this.atomCache.put("atom:id", values);
               }
            } else if (field.equals("pubdate")) {
               if (this.atomCache.getValues("atom:updated", false) == null) {
                  this.atomCache.put("atom:updated", values);
               }
            } else if (field.equals("link") && this.atomCache.getValues("atom:link@href", false) == null) {
               for(valueIndex = 0; valueIndex < values.size(); ++valueIndex) {
                  href = (String)values.elementAt(valueIndex);
                  this.atomCache.addValue("atom:link@href", href);
                  this.atomCache.addValue("atom:link@rel", "alternate");
               }

               Vector enclosureUrls = this.rssSource.getValues("rss:enclosure@url", false);
               if (enclosureUrls != null) {
                  for(int enclosureIndex = 0; enclosureIndex < enclosureUrls.size(); ++enclosureIndex) {
                     enclosureUrl = (String)enclosureUrls.elementAt(enclosureIndex);
                     this.atomCache.addValue("atom:link@href", enclosureUrl);
                     this.atomCache.addValue("atom:link@rel", "enclosure");
                     // The length is requested at position enclosureIndex + 1 and stored under a
                     // key whose suffix is the current href count, which is the position of the
                     // enclosure link just added. With two rss links and one enclosure, the suffix
                     // is 3.
                     String length = this.rssSource.getValue("rss:enclosure@length", enclosureIndex + 1);
                     this.atomCache.put("atom:link@length#" + this.atomCache.getValues("atom:link@href", false).size(), length);
                  }
               }
            }
         } catch (Exception ignored) {
            // a field that cannot be mapped is skipped
         }
      }

   }

   /**
    * Adds one escaped row per value of the source entry, so a name with three values gives three
    * rows that all show the same name.
    */
   private void appendTableRow(String name) {
      Vector values = this.rssSource.getValues(name, false);

      for(int index = 0; index < values.size(); ++index) {
         String value = (String)values.elementAt(index);
         this.summaryTable = this.summaryTable + "<tr><td>" + XmlText.escape(name) + "</td><td>" + XmlText.escape(value) + "</td></tr>";
      }

   }

   /**
    * Writes one element per category value and takes term, scheme and label from parallel lists at
    * the same index. A missing term falls back to the literal undefined, while a missing scheme or
    * label is simply left out; the text and every attribute are escaped.
    */
   private void appendCategories(String element) {
      String key = "atom:" + element;
      Vector values = this.atomCache.getValues(key, false);
      Vector terms = this.atomCache.getValues(key + "@term", false);
      Vector schemes = this.atomCache.getValues(key + "@scheme", false);
      Vector labels = this.atomCache.getValues(key + "@label", false);

      for(int index = 0; index < values.size(); ++index) {
         String term = "undefined";
         String text = XmlText.escape((String)values.elementAt(index));
         if (terms != null && terms.size() > index && terms.elementAt(index) != null) {
            term = (String)terms.elementAt(index);
         }

         this.body.append("<" + element + " term=\"" + XmlText.escape(term) + "\" ");
         if (schemes != null && schemes.size() > index && schemes.elementAt(index) != null) {
            this.body.append(" scheme=\"" + XmlText.escape((String)schemes.elementAt(index)) + "\" ");
         }

         if (labels != null && labels.size() > index && labels.elementAt(index) != null) {
            this.body.append(" label=\"" + XmlText.escape((String)labels.elementAt(index)) + "\" ");
         }

         this.body.append(">");
         this.body.append(text);
         this.body.append("</" + element + ">");
      }

   }

   /**
    * Dispatches one atom cache name, with its prefix removed, to the writer for its element.
    * Grouped elements are triggered only by their leading key, such as author_name or link@href;
    * companion keys such as link@rel match no branch, so each whole group is written from its
    * leading key. Content applies only to items and subtitle only to channels, and both set
    * contentWritten.
    */
   private void appendAtomField(String field) {
      Vector values = this.atomCache.getValues("atom:" + field, false);
      if (values != null) {
         String firstValue = (String)values.elementAt(0);
         if (field.equals("content") && !this.channelMode) {
            this.appendTextContent("content");
            this.contentWritten = true;
         } else if (field.equals("subtitle") && this.channelMode) {
            this.appendTextContent("subtitle");
            this.contentWritten = true;
         } else if (field.equals("id") && !this.channelMode) {
            // An id that is not already an http or https address gets a fixed base address put in
            // front of it; for example, abc becomes that base followed by abc.
            if (!firstValue.startsWith("http://") && !firstValue.startsWith("https://")) {
               firstValue = "http://www.feedhub.example/" + firstValue;
            }

            this.appendElement("id", firstValue, null, null);
            this.idWritten = true;
         } else if (field.equals("author_name")) {
            this.appendPersons("author");
         } else if (field.equals("title")) {
            this.appendTextContent("title");
            this.titleWritten = true;
         } else if (field.equals("category")) {
            this.appendCategories("category");
         } else if (field.equals("contributor_name")) {
            this.appendPersons("contributor");
         } else if (field.equals("link@href")) {
            this.appendLinks("link");
         } else if (field.equals("updated")) {
            this.appendElement("updated", firstValue, null, null);
            this.updatedWritten = true;
         }
      }

   }

   /**
    * Writes one self-closing link per href and takes rel, type, hreflang, title and length from
    * lists aligned by index. An attribute is left out when its list is absent, is shorter than the
    * href list, or holds null at that index.
    */
   private void appendLinks(String element) {
      String key = "atom:" + element;
      Vector hrefs = this.atomCache.getValues(key + "@href", false);
      Vector rels = this.atomCache.getValues(key + "@rel", false);
      Vector types = this.atomCache.getValues(key + "@type", false);
      Vector hreflangs = this.atomCache.getValues(key + "@hreflang", false);
      Vector titles = this.atomCache.getValues(key + "@title", false);
      Vector lengths = this.atomCache.getValues(key + "@length", false);

      for(int index = 0; index < hrefs.size(); ++index) {
         this.body.append("<" + element + " href=\"" + XmlText.escape((String)hrefs.elementAt(index)) + "\" ");
         if (rels != null && rels.size() > index && rels.elementAt(index) != null) {
            this.body.append(" rel=\"" + XmlText.escape((String)rels.elementAt(index)) + "\" ");
         }

         if (types != null && types.size() > index && types.elementAt(index) != null) {
            this.body.append(" type=\"" + XmlText.escape((String)types.elementAt(index)) + "\" ");
         }

         if (hreflangs != null && hreflangs.size() > index && hreflangs.elementAt(index) != null) {
            this.body.append(" hreflang=\"" + XmlText.escape((String)hreflangs.elementAt(index)) + "\" ");
         }

         if (titles != null && titles.size() > index && titles.elementAt(index) != null) {
            this.body.append(" title=\"" + XmlText.escape((String)titles.elementAt(index)) + "\" ");
         }

         if (lengths != null && lengths.size() > index && lengths.elementAt(index) != null) {
            this.body.append(" length=\"" + XmlText.escape((String)lengths.elementAt(index)) + "\" ");
         }

         this.body.append("/>");
      }

   }

   /**
    * Writes one person element per name; uri and email are optional and are matched to the name by
    * index, so the second author pairs with the second uri.
    */
   private void appendPersons(String element) {
      String key = "atom:" + element;
      Vector names = this.atomCache.getValues(key + "_name", false);
      Vector uris = this.atomCache.getValues(key + "_uri", false);
      Vector emails = this.atomCache.getValues(key + "_email", false);

      for(int index = 0; index < names.size(); ++index) {
         this.body.append("<" + element + ">");
         this.body.append("<name>" + XmlText.escape((String)names.elementAt(index)) + "</name>");
         if (uris != null && uris.size() > index && uris.elementAt(index) != null) {
            this.body.append("<uri>" + XmlText.escape((String)uris.elementAt(index)) + "</uri>");
         }

         if (emails != null && emails.size() > index && emails.elementAt(index) != null) {
            this.body.append("<email>" + XmlText.escape((String)emails.elementAt(index)) + "</email>");
         }

         this.body.append("</" + element + ">");
      }

   }

   /**
    * Writes the first value of a text construct with its declared type, which defaults to html.
    * Only xhtml is written raw, so its markup stays live elements; every other type is escaped and
    * reaches the output as character data.
    */
   private void appendTextContent(String element) {
      String key = "atom:" + element;
      String text = this.atomCache.getFirst(key, false);
      String type = this.atomCache.getFirst(key + "@type", false);
      if (type == null) {
         type = "html";
      }

      if (!type.equals("xhtml")) {
         text = XmlText.escape(text);
      }

      this.body.append("<" + element + " type=\"" + XmlText.escape(type) + "\">");
      this.body.append(text);
      this.body.append("</" + element + ">");
   }

   /**
    * Fills the body in a fixed order: first the mapped atom fields in feed mode, then each source
    * name according to its prefix, then the defaults that depend on what was already written. rss
    * names are written as RSS only outside feed mode, and atom names produce nothing in the loop
    * because feed mode has already rendered them from the cache. Every other prefix is treated as
    * a custom field.
    */
   private void buildBody() {
      Vector names = this.rssSource.listNames(null, false);
      if (this.isFeed) {
         this.mapRssToAtom();
         Vector atomNames = this.atomCache.listNames(null, false);

         for(int index = 0; index < atomNames.size(); ++index) {
            this.appendAtomField(((String)atomNames.get(index)).substring("atom:".length()));
         }
      }

      boolean hasCustomFields = false;
      if (names != null) {
         // In ADO mode all custom fields land inside a single content element, which is opened
         // before the loop and closed after it even when no custom field exists.
         if (this.adoMode) {
            this.body.append("<content type=\"application/xml\">\n");
            this.body.append("\t\t<m:properties>\n");
         }

         for(int index = 0; index < names.size(); ++index) {
            String name = (String)names.elementAt(index);
            String prefix = null;
            String localName = null;
            String declaration = null;
            // A name without a colon is treated as having prefix x, so color becomes the custom
            // field x:color.
            int colon = name.indexOf(':');
            if (colon != -1) {
               prefix = name.substring(0, colon);
               localName = name.substring(colon + 1);
            } else {
               prefix = "x";
               localName = name;
            }

            if (prefix != null) {
               if (prefix.equals("rss")) {
                  if (!this.isFeed) {
                     this.appendRssField(localName);
                  }
               } else if (!prefix.equals("atom")) {
                  hasCustomFields = true;
                  if (this.adoMode) {
                     // In ADO mode each custom prefix is declared against the fixed data-services
                     // namespace instead of the namespace the source records for that prefix.
                     declaration = this.namespaceRegistry.getDeclaration(prefix, "http://schemas.microsoft.com/ado/2007/08/dataservices");
                  } else {
                     declaration = this.namespaceRegistry.getDeclaration(prefix, this.rssSource.getNamespace(prefix));
                  }

                  this.appendTableRow(name);
                  // The prefix is declared only when no enclosing declaration for it exists or the
                  // enclosing one differs. When the registry returns nothing, a fixed anonymous
                  // namespace is declared so that the prefixed elements still have a bound prefix.
                  if (this.previousNamespaces == null || this.previousNamespaces.get(prefix) == null || !((String)this.previousNamespaces.get(prefix)).equals(declaration)) {
                     if (declaration != null) {
                        this.namespaceDeclarations.put(prefix, declaration);
                     } else {
                        this.namespaceDeclarations.put(prefix, "xmlns:" + prefix + "=\"" + "http://www.feedhub.example/ns?Ops/v2/anonymous/" + "\"");
                     }
                  }

                  // attribute names (containing '@') are not written as elements
                  if (name.indexOf('@') == -1) {
                     // Each value becomes its own element, so two values for x:tag give two x:tag
                     // elements.
                     Vector values = this.rssSource.getValues(name, false);

                     for(int valueIndex = 0; valueIndex < values.size(); ++valueIndex) {
                        String value = (String)values.elementAt(valueIndex);
                        this.appendElement(prefix + ":" + localName, value, null, null);
                     }
                  }
               }
            }
         }

         if (this.adoMode) {
            this.body.append("\t\t</m:properties>\n");
            this.body.append("</content>\n");
         }
      }

      // The table is closed only after at least one custom field has added rows; without custom
      // fields it stays a bare header, which the feed branch below replaces.
      if (hasCustomFields) {
         this.summaryTable = this.summaryTable + "</table>";
      }

      // The summary table becomes an escaped item description only when no description was
      // written, this is not a channel, and there are custom fields to list.
      if (!this.contentWritten && !this.channelMode && hasCustomFields && this.includeDescription) {
         this.appendElement("description", this.summaryTable, true, null, null);
      }

      if (!this.idWritten && this.includeSummary && hasCustomFields && !this.isFeed) {
      }

      // A feed entry always gets an updated element and, outside ADO mode, a content element when
      // none was written; without custom fields that content is a fixed generator note rather than
      // an empty table.
      if (this.isFeed) {
         if (!hasCustomFields) {
            this.summaryTable = "ATOM Feed generated by <i>FeedHub - http://www.feedhub.example</i>";
         }

         if (!this.idWritten && this.includeSummary) {
         }

         if (!this.updatedWritten) {
            this.appendElement("updated", XmlText.now(), null, null);
         }

         if (!this.contentWritten && !this.adoMode) {
            this.body.append("<content type='xhtml'>");
            this.body.append("<div xmlns=\"http://www.w3.org/1999/xhtml\">" + this.summaryTable + "</div>");
            this.body.append("</content>");
         }
      }

   }

   /**
    * Writes one rss field, given by its lowercase local name. Channel mode restores RSS channel
    * element casing, so managingeditor becomes managingEditor. Item mode handles title,
    * description, source, enclosure, guid and pubdate, and writes link, comments and author as
    * plain elements. Fields that neither branch recognises fall through to the category and image
    * handlers, and any other field is dropped.
    */
   private void appendRssField(String field) {
      Vector values = this.rssSource.getValues("rss:" + field, false);
      String firstValue = (String)values.elementAt(0);
      boolean handled = true;
      if (this.channelMode) {
         if (field.equals("title") || field.equals("link") || field.equals("generator") || field.equals("language") || field.equals("copyright") || field.equals("ttl")) {
            this.appendElement(field, firstValue, null, null);
         } else if (field.equals("description")) {
            // The description is escaped unless the source carries a _cdata_description marker, in
            // which case appendElement wraps it in CDATA instead.
            this.appendElement("description", firstValue, this.rssSource.getValues("_cdata_description", true) == null, null, null);
         } else if (field.equals("managingeditor")) {
            this.appendElement("managingEditor", firstValue, null, null);
         } else if (field.equals("webmaster")) {
            this.appendElement("webMaster", firstValue, null, null);
         } else if (field.equals("pubdate")) {
            this.appendElement("pubDate", firstValue, null, null);
         } else if (field.equals("lastbuilddate")) {
            this.appendElement("lastBuildDate", firstValue, null, null);
         } else if (field.equals("textinput")) {
            this.appendElement("textInput", firstValue, null, null);
         } else if (field.equals("skiphours")) {
            this.appendElement("skipHours", firstValue, null, null);
         } else if (field.equals("skipdays")) {
            this.appendElement("skipDays", firstValue, null, null);
         } else if (field.equals("docs")) {
            // The source value is ignored, and docs is always written with a fixed address.
            this.appendElement("docs", "http://blogs.law.harvard.edu/tech/rss", null, null);
         } else if (field.equals("cloud@port")) {
            String[] cloudAttributes = new String[]{"domain", "port", "path", "registerProcedure", "protocol"};
            String[] cloudValues = new String[5];
            cloudValues[0] = this.rssSource.getFirst("rss:cloud@domain", false);
            cloudValues[1] = this.rssSource.getFirst("rss:cloud@port", false);
            cloudValues[2] = this.rssSource.getFirst("rss:cloud@path", false);
            cloudValues[3] = this.rssSource.getFirst("rss:cloud@registerprocedure", false);
            cloudValues[4] = this.rssSource.getFirst("rss:cloud@protocol", false);
            this.appendElement("cloud", "", cloudAttributes, cloudValues);
         } else {
            handled = false;
         }
      } else if (!field.equals("link") && !field.equals("comments") && !field.equals("author")) {
         if (field.equals("title")) {
            this.appendElement(field, firstValue, null, null);
            this.titleWritten = true;
         } else if (field.equals("description")) {
            this.appendElement("description", firstValue, this.rssSource.getValues("_cdata_description", true) == null, null, null);
            this.contentWritten = true;
         } else if (field.equals("source")) {
            String[] sourceAttributes = new String[]{"url"};
            String[] sourceValues = new String[]{this.rssSource.getFirst("rss:source@url", false)};
            // A source element with no url attribute is dropped entirely.
            if (sourceValues[0] != null) {
               this.appendElement(field, firstValue, sourceAttributes, sourceValues);
            }
         } else if (field.equals("enclosure@url")) {
            String[] enclosureAttributes = new String[]{"length", "type", "url"};
            String[] enclosureValues = new String[3];
            Vector lengths = this.rssSource.getValues("rss:enclosure@length", false);
            Vector types = this.rssSource.getValues("rss:enclosure@type", false);
            Vector urls = this.rssSource.getValues("rss:enclosure@url", false);

            for(int index = 0; index < values.size(); ++index) {
               enclosureValues[0] = lengths != null && lengths.size() > index ? (String)lengths.elementAt(index) : null;
               enclosureValues[1] = types != null && types.size() > index ? (String)types.elementAt(index) : null;
               enclosureValues[2] = urls != null && urls.size() > index ? (String)urls.elementAt(index) : null;
               this.appendElement("enclosure", "", enclosureAttributes, enclosureValues);
            }
         } else if (field.equals("guid")) {
            String[] guidAttributes = new String[]{"isPermaLink"};
            String[] guidValues = new String[]{this.rssSource.getFirst("rss:guid@ispermalink", false)};
            // isPermaLink defaults to false when the source gives no value.
            if (guidValues[0] == null) {
               guidValues[0] = "false";
            }

            this.appendElement(field, firstValue, guidAttributes, guidValues);
            this.idWritten = true;
         } else if (field.equals("pubdate")) {
            this.appendElement("pubDate", firstValue, null, null);
         } else {
            handled = false;
         }
      } else {
         this.appendElement(field, firstValue, null, null);
      }

      if (!handled) {
         // Each category value pairs with the domain at the same index; a missing domain leaves
         // the attribute off.
         if (field.equals("category")) {
            String[] categoryAttributes = new String[]{"domain"};
            String[] categoryValues = new String[1];
            Vector domains = this.rssSource.getValues("rss:category@domain", false);

            for(int index = 0; index < values.size(); ++index) {
               String category = (String)values.elementAt(index);
               categoryValues[0] = domains != null && domains.size() > index ? (String)domains.elementAt(index) : null;
               this.appendElement("category", category, categoryAttributes, categoryValues);
            }
         } else if (field.startsWith("image@url")) {
            String[] imageAttributes = new String[]{"url", "title", "link", "width", "height", "description"};
            Vector titles = this.rssSource.getValues("rss:image_title", false);
            Vector links = this.rssSource.getValues("rss:image_link", false);
            Vector widths = this.rssSource.getValues("rss:image_width", false);
            Vector heights = this.rssSource.getValues("rss:image_height", false);
            Vector descriptions = this.rssSource.getValues("rss:image_description", false);

            for(int index = 0; index < values.size(); ++index) {
               String url = (String)values.elementAt(index);
               String title = titles != null && titles.size() > index ? (String)titles.elementAt(index) : null;
               String link = links != null && links.size() > index ? (String)links.elementAt(index) : null;
               String width = widths != null && widths.size() > index ? (String)widths.elementAt(index) : null;
               String height = heights != null && heights.size() > index ? (String)heights.elementAt(index) : null;
               String description = descriptions != null && descriptions.size() > index ? (String)descriptions.elementAt(index) : null;
               this.body.append("<image>");
               this.appendElement("url", url, null, null);
               if (title != null) {
                  this.appendElement("title", title, null, null);
               }

               if (link != null) {
                  this.appendElement("link", link, null, null);
               }

               if (width != null) {
                  this.appendElement("width", width, null, null);
               }

               if (height != null) {
                  this.appendElement("height", height, null, null);
               }

               if (description != null) {
                  this.appendElement("description", description, null, null);
               }

               this.body.append("</image>");
            }
         }
      }

   }

   /**
    * With escape set, the value is escaped and written inline; without it, the raw value is placed
    * in a CDATA section with newlines around it. Attributes come from parallel arrays and are
    * written only when XmlText.hasText accepts the value, and attribute values are always escaped.
    * An empty value gives a self-closing element, as for cloud and enclosure.
    */
   private void appendElement(String element, String value, boolean escape, String[] attributeNames, String[] attributeValues) {
      String xml = "";
      if (escape) {
         value = XmlText.escape(value);
      }

      xml = xml + "<" + element;
      if (attributeNames != null) {
         for(int index = 0; index < attributeNames.length; ++index) {
            if (XmlText.hasText(attributeValues[index])) {
               xml = xml + " " + attributeNames[index] + "=\"" + XmlText.escape(attributeValues[index]) + "\"";
            }
         }
      }

      if (value.equals("")) {
         xml = xml + "/>";
      } else {
         xml = xml + ">";
         if (escape) {
            xml = xml + value;
         } else {
            xml = xml + "<![CDATA[\n" + value + "\n]]>\n";
         }

         xml = xml + "</" + element + ">\n";
      }

      this.body.append(xml);
   }

   /**
    * Convenience form that always escapes the value.
    */
   private void appendElement(String element, String value, String[] attributeNames, String[] attributeValues) {
      this.appendElement(element, value, true, attributeNames, attributeValues);
   }

   /**
    * Resets the buffer, the summary table and the written flags, so each call rebuilds the output
    * from the source. Outside channel mode the body is wrapped in entry for feeds or item
    * otherwise, and every collected namespace declaration goes on the start tag in Hashtable
    * enumeration order, which is not fixed. Channel mode returns the body alone.
    */
   public String toXml() {
      this.body = new StringBuffer();
      this.summaryTable = "<table><tr><th>Name</th><th>Value</th></tr>";
      this.contentWritten = this.idWritten = this.titleWritten = this.updatedWritten = false;
      StringBuffer xml = new StringBuffer();
      this.buildBody();
      if (!this.channelMode) {
         if (this.isFeed) {
            xml.append("<entry");
         } else {
            xml.append("<item");
         }

         String declaration;
         for(Enumeration prefixes = this.namespaceDeclarations.keys(); prefixes.hasMoreElements(); xml.append(" " + declaration)) {
            declaration = (String)this.namespaceDeclarations.get(prefixes.nextElement());
         }

         if (this.adoMode && this.adoMetadata) {
            xml.append(" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"");
            xml.append(" xmlns=\"http://www.w3.org/2005/Atom\"");
         }

         xml.append(">\n");
      }

      xml.append(this.body);
      if (!this.channelMode) {
         if (this.isFeed) {
            xml.append("</entry>");
         } else {
            xml.append("</item>");
         }
      }

      return xml.toString();
   }
}
