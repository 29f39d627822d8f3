package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

// 剧情播放和执行类
public class Shop
{
    public static int state;
    private String[] lines;
    public static String scriptName;

    private int lineIndex;
    private String[] variableNames;
    private int[] variableValues;
    private int variableCount;

    private static final Shop instance = new Shop();

    private CommandHandler handler;
    private Shop()
    {
    	loadScript();
    }
    public static Shop getInstance() {
    	return instance;
    }
    public void setHandler(CommandHandler handler) {
    	if (this.handler == null) {
    	    this.handler = handler;
            run();
    	}
    }
    private void loadScript()
    {
        DataInputStream dis = null;
        try
        {
            dis = new DataInputStream(getClass().getResourceAsStream("/script.tbd"));
            variableCount = dis.readInt();
            variableNames = new String[variableCount];
            variableValues = new int[variableCount];
            for (int i = 0; i < variableCount; i++)
            {
                variableNames[i] = dis.readUTF();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (dis != null)
                {
                    dis.close();
                    dis = null;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    private void run()
    {
        lines = new String[300];
        for (int i = 0; i < variableValues.length; i++)
        {
            variableValues[i] = 0;
        }

        Shop.state = 3;

        while (Shop.state != 5)
        {
            step();
        }
    }
    private void clearLines()
    {
        if (lines == null)
            lines = new String[300];
        for (int i = 0; i < lines.length; i++)
            lines[i] = null;
    }
    private void addLine(String line)
    {
        for (int i = 0; i < lines.length; i++)
        {
            if (lines[i] == null)
            {
                lines[i] = line;
                break;
            }
        }
    }
    public int getLineIndex()
    {
        return lineIndex;
    }
    public int countLines()
    {
        int count = 0;
        for (int i = 0; i < lines.length; i++)
        {
            if (lines[i] == null)
                break;
            count++;
        }
        return count;
    }
    public boolean loadScriptFile(String name)
    {
        DataInputStream dis;
        Shop.state = 4;
        lineIndex = 0;
        if (name == null)
            return false;
        if (name.trim().length() <= 0)
            return false;

        Shop.scriptName = name;
        dis = new DataInputStream(getClass().getResourceAsStream("/script/" + name));
        System.out.println("加载脚本     /script/" + name);
        clearLines();
        try
        {
            while (true)
            {
                addLine(dis.readUTF());
            }
        }
        catch (EOFException eof)
        {
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        try
        {
            dis.close();
            dis = null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        Shop.state = 3;
        return true;
    }

    public boolean step()
    {
        if (Shop.state == 3)
        {
            if (lineIndex < countLines())
            {
                if (executeLine(lines[lineIndex]))
                {
                    lineIndex++;
                }
                return true;
            }
            else
            {
                Shop.state = 5;
                clearLines();
                DrawUtils.reset();
            }
        }
        return false;
    }
    private boolean executeLine(String line)
    {
        if (line.charAt(line.length() - 1) == ':')
            return true;
        switch (line.charAt(0))
        {
        case '\u0000':
            executeSkip(line);
            break;

        case '\u0002':
            skipToEnd();
            break;
        case '\u0003':
            executeAssign(line);
            break;
        default:
            return handler.handleCommand(line);
        }

        return true;
    }

    private void executeSkip(String line)
    {
        int skipNumber = getIntArg(line, 2);
        if (!evaluateExpression(getArg(line, 1)))
        {
            int i = lineIndex;
            while (i < countLines())
            {
                String curLine = lines[i];
                if (skipNumber == 0 && curLine.compareTo(String.valueOf('\u0001')) == 0 ||
                    skipNumber > 0 && curLine.compareTo(String.valueOf('\u0001') + skipNumber) == 0)
                    break;

                lineIndex++;
                i++;
            }
        }
    }

    private void skipToEnd()
    {
        lineIndex = countLines();
    }

    private void executeAssign(String line)
    {
        String[] operators = {"+", "-", "*", "/", "%"};
        int equalsPos = 0;
        int operatorPos = 0;
        String statement = line.substring(1, line.length()).trim();

        int targetIndex = indexOfVariable(splitArg(statement, 1, "="));
        equalsPos = statement.indexOf('=');

        int operatorIndex = -1;
        for (int i = 0; i < operators.length; i++)
        {
            operatorPos = statement.indexOf(operators[i]);
            if (operatorPos >= 0)
            {
                operatorIndex = i;
                break;
            }
        }

        if (operatorIndex >= 0)
        {
            String str1 = statement.substring(equalsPos + 1, operatorPos).trim();
            String str2 = statement.substring(operatorPos + 1, statement.length()).trim();
            int num1 = 0;
            int num2 = 0;
            num1 = getVariableValue(str1);
            if (num1 == 0)
                num1 = parseInt(str1);
            num2 = getVariableValue(str2);
            if (num2 == 0)
                num2 = parseInt(str2);

            int result = 0;
            switch (operatorIndex)
            {
            case 0:
            	result =  num1 + num2;
                break;

            case 1:
            	result =  num1 - num2;
                break;

            case 2:
            	result =  num1 * num2;
                break;

            case 3:
                if (num2 == 0)
                {
                    result =  0;
                }
                else
                    result = num1 / num2;
                break;

            case 4:
                if (num2 != 0)
            	    result =  num1 % num2;
                break;
            }
            setVariable(variableNames[targetIndex], result);
        }
        else
        {
            String str1 = statement.substring(equalsPos + 1, statement.length()).trim();
            if (indexOfVariable(str1) >= 0)
                setVariable(variableNames[targetIndex], getVariableValue(str1));
            else
                setVariable(variableNames[targetIndex], parseInt(str1));
        }
    }

    private boolean evaluateCondition(String s)
    {
        String rightText = "";
        String[] comparators = {"<", "=", ">", "!", "]", "["};
        int comparatorIndex = 0;
        int comparatorPos = 0;
        for (int i = 0; i < comparators.length; i++)
        {
            comparatorPos = s.indexOf(comparators[i]);
            if (comparatorPos >= 0)
            {
                comparatorIndex = i;
                break;
            }
        }
        if (comparatorPos < 0)
            return false;
        int num1 = getVariableValue(s.substring(0, comparatorPos));
        rightText = s.substring(comparatorPos + 1, s.length());
        int num2 = getVariableValue(rightText);
        if (getVariableValue(rightText) == 0)
            num2 = parseInt(s.substring(comparatorPos + 1, s.length()));
        if (comparatorPos >= 0)
        {
            switch (comparatorIndex)
            {
            case 0:
                return num1 < num2;
            case 1:
                return num1 == num2;
            case 2:
                return num1 > num2;
            case 3:
                return num1 != num2;
            case 4:
                return num1 >= num2;
            case 5:
                return num1 <= num2;
            }
        }
        return false;
    }

    private boolean evaluateExpression(String s)
    {
        int andPos = s.indexOf("&&");
        int orPos = s.indexOf("||");
        String left = "";
        String right = "";
        if (andPos > 0)
        {
            left = s.substring(0, andPos).trim();
            right = s.substring(andPos + 2, s.length()).trim();
        }
        if (orPos > 0)
        {
            left = s.substring(0, orPos).trim();
            right = s.substring(orPos + 2, s.length()).trim();
        }
        if (andPos > 0 && orPos <= 0)
            return evaluateCondition(left) && evaluateCondition(right);
        if (orPos > 0)
            return evaluateExpression(left) || evaluateExpression(right);
        return evaluateCondition(s);
    }

    public String getArg(String s, int n)
    {
        try
        {
            String str = s.substring(1, s.length()).trim();
            if (str.length() <= 0)
                return null;
            return splitArg(str + ",", n, ",");
        }
        catch (Exception e)
        {
        }
        return null;
    }

    public boolean getBoolArg(String s, int i)
    {
        try
        {
            String str = getArg(s, i).toLowerCase();
            if (str.compareTo("true") == 0)
                return true;
            return false;
        }
        catch (Exception e)
        {
        }
        return false;
    }

    public int getIntArg(String s, int i)
    {
        try
        {
            String str = getArg(s, i).trim();
            if (indexOfVariable(str) >= 0)
                return getVariableValue(str);
            return parseInt(getArg(s, i));
        }
        catch (Exception e)
        {
        }
        return 0;

    }

    public void setState(int state)
    {
        Shop.state = state;
    }

    private int indexOfVariable(String pName)
    {
        for (int i = 0; i < variableCount; i++)
        {
            try
            {
                if (variableNames[i].toLowerCase().compareTo(pName.toLowerCase()) == 0)
                    return i;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return -1;
    }
    private int getVariableValue(String pName)
    {
        for (int i = 0; i < variableCount; i++)
        {
            if (variableNames[i].toLowerCase().compareTo(pName.toLowerCase()) == 0)
                return variableValues[i];
        }
        return 0;
    }
    private void setVariable(String pName, int pValue)
    {
        variableValues[indexOfVariable(pName)] = pValue;
    }


    private String splitArg(String str, int i, String separator)
    {
        if (i <= 0)
            return null;
        int start = 0;
        int end = 0;
        for (int j = 0; j < i; j++)
        {
            if (j == 0)
                start = end;
            else
                start = end + separator.length();
            if (start >= str.length())
                return null;
            end = str.indexOf(separator, start);
        }
        if (end == -1)
            return str.substring(start).trim();
        return str.substring(start, end).trim();
    }
    private int parseInt(String pStr)
    {
        try
        {
            return Integer.valueOf(pStr).intValue();
        }
        catch (Exception e)
        {
        }
        return 0;
    }

    public void saveState(DataOutputStream mDos)
    {
        try
        {
            mDos.writeInt(variableCount);
            for (int i = 0; i < variableCount; i++)
            {
                mDos.writeUTF(variableNames[i]);
                mDos.writeInt(variableValues[i]);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public void loadState(DataInputStream mDis)
    {
        try
        {
            int count = mDis.readInt();
            for (int i = 0; i < count; i++)
            {
                variableNames[i] = mDis.readUTF();
                variableValues[i] = mDis.readInt();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void reset()
    {
        if (variableNames == null || variableValues == null)
        {
            loadScript();
            clearLines();
        }
        else
        {
            for (int i = 0; i < variableCount; i++)
            {
                variableValues[i] = 0;
            }
        }
    }
}
