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
                String utf = dis.readUTF();
                addLine(utf);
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
        int index = 0;
        int opsign = 0;
        String line2 = line.substring(1, line.length()).trim();

        int index2 = indexOfVariable(splitArg(line2, 1, "="));
        index = line2.indexOf('=');

        int opsign2 = -1;
        for (int i = 0; i < operators.length; i++)
        {
            opsign = line2.indexOf(operators[i]);
            if (opsign >= 0)
            {
                opsign2 = i;
                break;
            }
        }

        if (opsign2 >= 0)
        {
            String str1 = line2.substring(index + 1, opsign).trim();
            String str2 = line2.substring(opsign + 1, line2.length()).trim();
            int num1 = 0;
            int num2 = 0;
            num1 = getVariableValue(str1);
            if (num1 == 0)
                num1 = parseInt(str1);
            num2 = getVariableValue(str2);
            if (num2 == 0)
                num2 = parseInt(str2);

            int temp = 0;
            switch (opsign2)
            {
            case 0:
            	temp =  num1 + num2;
                break;

            case 1:
            	temp =  num1 - num2;
                break;

            case 2:
            	temp =  num1 * num2;
                break;

            case 3:
                if (num2 == 0)
                {
                    temp =  0;
                }
                else
                    temp = num1 / num2;
                break;

            case 4:
                if (num2 != 0)
            	    temp =  num1 % num2;
                break;
            }
            setVariable(variableNames[index2], temp);
        }
        else
        {
            String str1 = line2.substring(index + 1, line2.length()).trim();
            if (indexOfVariable(str1) >= 0)
                setVariable(variableNames[index2], getVariableValue(str1));
            else
                setVariable(variableNames[index2], parseInt(str1));
        }
    }

    private boolean evaluateCondition(String s)
    {
        String str2 = "";
        int num3 = 0;
        String[] strArr = {"<", "=", ">", "!", "]", "["};
        int n2 = 0;
        int n3 = 0;
        for (int i = 0; i < strArr.length; i++)
        {
            n3 = s.indexOf(strArr[i]);
            if (n3 >= 0)
            {
                n2 = i;
                break;
            }
        }
        if (n3 < 0)
            return false;
        int num1 = getVariableValue(s.substring(0, n3));
        str2 = s.substring(n3 + 1, s.length());
        int num2 = getVariableValue(str2);
        if (getVariableValue(str2) == 0)
            num2 = parseInt(s.substring(n3 + 1, s.length()));
        if (n3 >= 0)
        {
            switch (n2)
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
        int n = s.indexOf("&&");
        int n2 = s.indexOf("||");
        String s2 = "";
        String s3 = "";
        if (n > 0)
        {
            s2 = s.substring(0, n).trim();
            s3 = s.substring(n + 2, s.length()).trim();
        }
        if (n2 > 0)
        {
            s2 = s.substring(0, n2).trim();
            s3 = s.substring(n2 + 2, s.length()).trim();
        }
        if (n > 0 && n2 <= 0)
            return evaluateCondition(s2) && evaluateCondition(s3);
        if (n2 > 0)
            return evaluateExpression(s2) || evaluateExpression(s3);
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
                if (variableNames[i].toLowerCase().toString().compareTo(pName.toLowerCase()) == 0)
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


    private String splitArg(String str, int i, String str2)
    {
        if (i <= 0)
            return null;
        int n = 0;
        int n2 = 0;
        for (int j = 0; j < i; j++)
        {
            if (j == 0)
                n = n2;
            else
                n = n2 + str2.length();
            if (n >= str.length())
                return null;
            n2 = str.indexOf(str2, n);
        }
        if (n2 == -1)
            return str.substring(n).trim();
        return str.substring(n, n2).trim();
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
