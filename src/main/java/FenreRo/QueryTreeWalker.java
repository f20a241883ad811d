package FenreRo;

/** Walks the tree of a query; a subclass may return a replacement for a visited link entity or condition. */
abstract class QueryTreeWalker
{
    public void walk(QueryHolder query) throws Exception
    {
        visitEntityCollection(query.getRoot());
    }

    protected void visitEntityCollection(EntityCollection collection) throws Exception
    {
        if (collection.getSubquery() != null)
            visitEntityCollection(collection.getSubquery());
        ColumnList<LinkEntity> links = collection.getLinkEntities();
        for (int i = 0; i < links.size(); i++)
        {
            LinkEntity link = visitLinkEntity(links.get(i));
            link.setJoinType(links.get(i).getJoinType());
            links.set(i, link);
        }
        if (collection.condition != null)
            collection.condition = visitIdValue(collection.condition);
    }

    protected LinkEntity visitLinkEntity(LinkEntity entity) throws Exception
    {
        visitEntityCollection(entity.getSource());
        if (entity.getCondition() == null)
            return entity;
        IdValue condition = visitIdValue(entity.getCondition());
        return condition == entity.getCondition() ? entity : new LinkEntity(entity.getColumns(), entity.getSource(), condition);
    }

    protected IdValue visitIdValue(IdValue id) throws Exception
    {
        if (id instanceof LogicalCondition)
        {
            LogicalCondition c = (LogicalCondition) id;
            IdValue left = visitIdValue(c.getLeft());
            IdValue right = visitIdValue(c.getRight());
            if (left != c.getLeft() || right != c.getRight())
                return new LogicalCondition(left, c.getOperator(), right);
        }
        return id;
    }
}
