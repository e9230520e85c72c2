/*
 * Builds a two-column, two-row table and checks the numbering, how cells and the footer are bound,
 * how HTML attributes are escaped, and the string maps that getModel returns for the table and for
 * a column. Columns count from 0, while the second row added reports 2.
 */
package com.welvinex.awf.web.vc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.welvinex.awf.web.vc.table.model.Cell;
import com.welvinex.awf.web.vc.table.model.Column;
import com.welvinex.awf.web.vc.table.model.Footer;
import com.welvinex.awf.web.vc.table.model.Row;
import com.welvinex.awf.web.vc.table.model.TableModel;

import java.util.Map;

import org.junit.jupiter.api.Test;

class TableModelTest {

    @Test
    void buildsNumberedColumnsRowsBoundCellsAndModels() {
        TableModel table = new TableModel();
        // Before any footer is set, the footer content is an empty string rather than null.
        assertEquals("", table.getFooterContent());
        Column name = new Column();
        Column size = new Column();
        table.addColumn(name);
        table.addColumn(size);
        table.addRow(new Row("first"));
        table.addRow(new Row("second"));
        Cell cell = new Cell();
        table.getCurrentRow().addCell(new Cell());
        // The second cell added to the row is bound to the column at index 1, which is size.
        table.getCurrentRow().addCell(cell);
        table.setFooter(new Footer("2 rows"));
        table.addCssClass("grid");
        table.addCssClass("wide");
        table.addHtmlAttribute("data-title", "a \"b\" <c>");

        assertEquals(0, name.getColumnNumber());
        assertEquals(1, size.getColumnNumber());
        assertEquals(2, table.getCurrentRow().getRowNumber());
        assertSame(size, cell.getColumn());
        assertSame(table.getCurrentRow(), cell.getRow());
        assertSame(table, table.getFooter().getTable());
        assertEquals("2 rows", table.getFooterContent());
        // Quotes and angle brackets are escaped as entities, and the attribute string starts with
        // a space.
        assertEquals(" data-title=\"a &quot;b&quot; &lt;c&gt;\"", table.getHtmlAttributesAsString());

        Map<String, String> tableModel = table.getModel();
        assertEquals("grid wide", tableModel.get("class"));
        assertEquals("2", tableModel.get("numColumns"));
        assertEquals("2", tableModel.get("numRows"));
        // No total row count was set, so the map has no numRowsTotal entry.
        assertNull(tableModel.get("numRowsTotal"));

        size.setFilterUrl("list?page=2");
        size.setImgRoot("/static");
        Map<String, String> columnModel = size.getModel();
        assertEquals("1", columnModel.get("columnNumber"));
        // The filter URL already has a query, so the sort parameter is added after an ampersand.
        assertEquals("list?page=2&ascending=true", columnModel.get("sortUpUrl"));
        assertEquals("list?page=2&ascending=false", columnModel.get("sortDownUrl"));
        assertEquals("/static/icons/sort-desc-active.gif", columnModel.get("sortDownIconActive"));
    }
}
